import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * A carrier behind the host's sms:// connections for one test: it accepts messages up to its
 * limit and fails the sends past it.
 */
final class Carrier implements InvocationHandler, AutoCloseable
{
	int limit;
	int accepted;
	private final Object connector = proxy(ConnectorDelegate.class);

	Carrier(int limit)
	{
		this.limit = limit;
		ImplFactory.registerGCF("sms", connector);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws IOException
	{
		switch (method.getName())
		{
			case "open":
				return proxy(MessageConnection.class);
			case "newMessage":
				return proxy(TextMessage.class);
			case "send":
				// With limit 1, the first send raises accepted to 1 and the second throws.
				if (accepted == limit)
				{
					throw new IOException("no signal");
				}
				accepted++;
				return null;
			default:
				return null;
		}
	}

	@Override
	public void close()
	{
		ImplFactory.unregistedGCF("sms", connector);
	}

	private Object proxy(Class<?> type)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
	}
}
