/*
 * Form offered after a paid SMS send fails; retry sends again on a new thread and back returns to
 * the original PaymentForm. It reads and updates that form's times count, so sends stop once the
 * shared count reaches 2 and the paid record is written only when it equals 2. A further failure
 * replaces this form with a new RetryForm for the same PaymentForm.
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

public final class RetryForm extends Form implements CommandListener,Runnable
{
	private Command retryCommand;
	private Command backCommand;
	LifeOneTwoThree app=null;
	PaymentForm confirmForm=null;
	MessageConnection con;

	//提示用户失败，可选择重发或者返回
	public RetryForm(PaymentForm pform)
	{
		super("");
		confirmForm=pform;
		setTitle("错误");

		append("发送短信失败，是否重试?");

		retryCommand  = new Command("重试", Command.OK,1);
		backCommand = new Command("返回",Command.BACK,1);

		addCommand(retryCommand);
		addCommand(backCommand);

		setCommandListener(this);
	}
//线程用来发送消息
	public final void run()
	{
		try{
				con=(MessageConnection)Connector.open("sms://"+"10000000");
				TextMessage text=(TextMessage)con.newMessage(MessageConnection.TEXT_MESSAGE);
				text.setPayloadText("PAYMENT_CODE_PLACEHOLDER");
				// After one earlier success times is 1, so only the second block sends; with times
				// 0 both blocks send.
				if(confirmForm.times<2)
				{
					con.send(text);
					confirmForm.times++;
					System.out.println("the times33333 is: "+confirmForm.times);
				}

				if(confirmForm.times<2)
				{
					con.send(text);
				    confirmForm.times++;
				    System.out.println("the times44444 is: "+confirmForm.times);
				}

				con.close();
				// messageType 1 writes "FPaid" and 2 writes "SPaid"; other values write nothing.
				if(confirmForm.app.gameCanvas.messageType==1&&confirmForm.times==2)
					   QuizCanvas.writePaidRecord("FPaid");
				else if(confirmForm.app.gameCanvas.messageType==2&&confirmForm.times==2)
						QuizCanvas.writePaidRecord("SPaid");


		}catch(Exception _ex)
		{
			try{
				if(con!=null) con.close();
			}catch(Exception ex){}

			System.out.println("22222222222222");
			RetryForm refail=new RetryForm(confirmForm);
			confirmForm.app.display.setCurrent(refail);
		}finally{
					try{
						if(con!=null) con.close();
					}catch(Exception ex){}
			}


	 }
	public final void commandAction(Command com, Displayable dis)
	{

			if (com == retryCommand)
			{
				Thread retry=new Thread(this);

				Alert sending=new Alert("Sending...",null,null,AlertType.INFO);
				sending.setString("短信发送中 ......");
				sending.setTimeout(5000);
				// The alert returns to the game canvas after 5 seconds unless a failure in the
				// send thread shows a new RetryForm first.
				confirmForm.app.display.setCurrent(sending,confirmForm.app.gameCanvas);
				retry.start();


			}

			else if(com==backCommand)
			{
				confirmForm.app.display.setCurrent(confirmForm);
			}
	}



}
