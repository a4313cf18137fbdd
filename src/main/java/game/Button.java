/*
 * An on-screen button with a label or an image. paint draws it, and tryActivate fires it when a
 * tap is released over it. Firing passes actionCode and data to the listener, or to the Game
 * instance when no listener is set.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button{
    public Object data;
    private Image cachedIcon;
    public int y=0;
    public int actionCode;
    public String[] lines;
    public Listener listener;
    public int width=GameScreen2.buttonWidth;
    public Image image;
    public int height=GameScreen2.buttonHeight;
    private Image cachedHoverIcon;
    public int x=0;
    public String label;
    public boolean hovered=false;

    static{
        new SyncList();
    }

    /**
     * The only constructor that sets every field. The others keep the initializer values, so x and
     * y stay 0 unless set later, and tryActivate never fires until then.
     */
    public Button(String label,Listener listener,int actionCode,Object data,int x,int y){
        this.label=label;
        this.actionCode=actionCode;
        this.listener=listener;
        this.data=data;
        this.x=x;
        this.y=y;
        this.width=GameScreen2.buttonWidth;
        this.height=GameScreen2.buttonHeight;
        this.cachedIcon=null;
        this.cachedHoverIcon=null;
    }

    public Button(String label,Listener listener,int actionCode,Object data){
        this.label=label;
        this.actionCode=actionCode;
        this.listener=listener;
        this.data=data;
    }

    public Button(String label,int actionCode,Object data){
        this.label=label;
        this.actionCode=actionCode;
        this.data=data;
    }

    public Button(String label,int actionCode){
        this.label=label;
        this.actionCode=actionCode;
    }

    /**
     * The size argument is not stored, and actionCode 0 makes fire do nothing.
     */
    public Button(String label,int size,int x,int y){
        this.label=label;
        actionCode=0;
        this.x=x;
        this.y=y;
    }

    /**
     * Pointer state is cleared after firing, so one release triggers only one button.
     */
    public final void tryActivate(){
        if(x>0&&y>0&&isPointerOver()){
            fire();
            MainCanvas.pointerDown=false;
            hovered=false;
        }
    }

    public final void paint(ScaledGraphics g){
        if(image!=null){
            // The image is drawn centered at x plus half its width and y plus half its height, as
            // reported by ScaledGraphics.
            g.drawImage(image,x+(ScaledGraphics.getImageWidth(image)/2),y+(ScaledGraphics.getImageHeight(image)/2),Graphics.VCENTER|Graphics.HCENTER);
            
        }else{
            if(label!=""){
                if(!hovered){
                    g.drawImage(Game.buttonImage,x,y,0);
                }else{
                    g.drawImage(Game.buttonSelectedImage,x,y,0);
                }
                
            }

            // The label is drawn 36 pixels right of and 6 pixels below the button corner.
            Sender.fontM.drawText(g,label,x+36,y+6,2);
        }
    }

    public final void fire(){
        if(actionCode>0){
            if(listener!=null){
                listener.handleAction(actionCode,data);
            }else{
                Game.getInstance().handleAction(actionCode,data);
            }

        }
    }

    /**
     * The hit area is widened by 3 pixels on each side. hovered is reset on every call and set
     * only while the pointer is down inside. A true result needs both a pending release and a
     * pending tap inside the area.
     */
    public final boolean isPointerOver(){
        hovered=false;
        if(MainCanvas.isPointerInArea(x-3,y-3,width+6,height+6)){
            if(MainCanvas.pointerDown){
                hovered=true;
            }

            if(MainCanvas.releasePending&&MainCanvas.tapPending){
                return true;
            }
        }else{
            return false;
        }

        return false;
    }

}
