/*
 * Confirmation form shown before a paid SMS is sent; its text is the game canvas's message, so
 * gameCanvas must exist first. Choosing yes runs run on a new thread, which sends the same text
 * message twice and counts each completed send in times. When both have gone through it writes a
 * paid record chosen by the canvas's messageType. Any failure shows a RetryForm that shares this
 * times count, and choosing no restarts the game with a new canvas.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PaymentForm extends Form implements CommandListener,Runnable
{
	private Command yesCommand=null;
	private Command noCommand=null;
	LifeOneTwoThree app=null;
	MessageConnection con=null;
	int times=0;//发送短信次数

	//提示用户充值确认
	public PaymentForm(LifeOneTwoThree app)
	{
		super("");
		this.app=app;
		append(app.gameCanvas.message);


		yesCommand  = new Command("是", Command.OK,1);
		noCommand = new Command("否",Command.CANCEL,1);

		addCommand(yesCommand);
		addCommand(noCommand);

		setCommandListener(this);
	}

	private void resetGame()
	{
			// The old canvas is stopped and its images dropped before restartGame builds a
			// replacement.
			app.gameCanvas.releaseResources();
			app.gameCanvas.running=false;
			app.gameCanvas.visible=false;
			app.gameCanvas.imageBank=null;
			System.gc();
			app.restartGame();
	}

	//线程用来发送消息
	public final void run()
	{
		try
		{
				con=(MessageConnection)Connector.open("sms://"+"10000000");
				TextMessage text=(TextMessage)con.newMessage(MessageConnection.TEXT_MESSAGE);
				text.setPayloadText("PAYMENT_CODE_PLACEHOLDER");
				con.send(text);
				times++;
				con.send(text);
				times++;
				con.close();
				// Only when the count is exactly 2: messageType 1 writes "FPaid", 2 writes
				// "SPaid", and any other value writes nothing.
				if(app.gameCanvas.messageType==1&&times==2)
				   QuizCanvas.writePaidRecord("FPaid");
				else if(app.gameCanvas.messageType==2&&times==2)
					QuizCanvas.writePaidRecord("SPaid");

	    }catch(Exception ex)
	    {
	    	System.out.println("the exception is:  "+ex);
	    	RetryForm refail=new RetryForm(this);
			app.display.setCurrent(refail);
	    }finally{
	    		try{if(con!=null) con.close();}catch(Exception ex){}
	    	}

	 }

	public final void commandAction(Command com, Displayable dis)
	{
		if (com == yesCommand)
		{

			// Sending runs off the command callback. The alert falls back to the game canvas after
			// 5 seconds; it is shown before the send starts, so that a failure replaces it with the
			// retry form.
			Thread send=new Thread(this);
			Alert sending=new Alert("Sending...",null,null,AlertType.INFO);
			sending.setString("短信发送中 ......");
			sending.setTimeout(5000);
			app.display.setCurrent(sending,app.gameCanvas);
			send.start();
			System.out.println("1111111111111111111111111");
		}
		else if(com==noCommand)
		{
			resetGame();
			Alert giveup=new Alert("提示",null,null,AlertType.INFO);
			giveup.setString("很抱歉！您选择了放弃，您不能继续游戏！");
			giveup.setTimeout(4000);
			app.display.setCurrent(giveup,app.gameCanvas);
		}

	}

}
