/*
 * A Handler that runs a task object delivered in a Message. Callers put a HandlerMission in
 * message.obj and send it. handleMessage then calls exec on the thread of the handler's Looper.
 * The no-argument constructor binds to the current thread's Looper, and the other binds to the one
 * given.
 */
package cn.lorvaria.thunderfighterassist.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
    public MessageHandler(){
        super();
    }
    public MessageHandler(Looper l){
        super(l);
    }

    /**
     * message.obj must hold an instance of this type. Any other object, or null, makes
     * handleMessage throw.
     */
    public interface  HandlerMission{
        public void exec();
    }

    /**
     * 不要调用该方法
     * @param message
     */
    @Override
    public void handleMessage(Message message){
        ((HandlerMission)message.obj).exec();
    }

}
