package act_2d_0_1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
    static Display display;

    //游戏窗体的一个实现
    static MainCanvas canvas = null;

    //main实例
    static Main instance = null;


    /**
     * startApp runs again after each resume from pauseApp; the null check on canvas keeps a second
     * MainCanvas and a second game thread from being created.
     */
    protected void startApp()
    {
        //仅在第一次启动时初始化
        if (canvas == null) {

            //类实例化
            instance = this;

            //实例化MainCanvas
            canvas = new MainCanvas();

            //拿到显示控制器
            display = Display.getDisplay(this);

            //控制器设置当前呈现给用户的界面
            display.setCurrent(canvas);

            //一个线程启动实现Runnable接口的MainCanvas，进入循环
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional)
    {
        //取消当前显示的界面，然后通知系统程序已销毁
        display.setCurrent(null);
        // Clearing the display first leaves no screen showing once the MIDlet reports itself
        // destroyed.
        notifyDestroyed();
    }
}
