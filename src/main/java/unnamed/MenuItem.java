package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem{
    public Object data;
    private Image cachedIcon;
    public int y=0;
    public int actionId;
    public String[] lines;
    public Listener listener;
    public int width=GameHud.buttonWidth;
    public Image icon;
    public int height=GameHud.buttonHeight;
    private Image cachedHoverIcon;
    public int x=0;
    public String label;
    public boolean hovered=false;

    static{
        new Initializer();
    }

    public MenuItem(String label,Listener listener,int actionId,Object data,int x,int y){
        this.label=label;
        this.actionId=actionId;
        this.listener=listener;
        this.data=data;
        this.x=x;
        this.y=y;
        this.width=GameHud.buttonWidth;
        this.height=GameHud.buttonHeight;
        this.cachedIcon=null;
        this.cachedHoverIcon=null;
    }

    public MenuItem(String label,Listener listener,int actionId,Object data){
        this.label=label;
        this.actionId=actionId;
        this.listener=listener;
        this.data=data;
    }

    public MenuItem(String label,int actionId,Object data){
        this.label=label;
        this.actionId=actionId;
        this.data=data;
    }

    public MenuItem(String label,int actionId){
        this.label=label;
        this.actionId=actionId;
    }

    public MenuItem(String label,int size,int x,int y){
        this.label=label;
        actionId=0;
        this.x=x;
        this.y=y;
    }

    public final void handleTouch(){
        if(x>0&&y>0&&isTouched()){
            activate();
            GameView2.pointerActive=false;
            hovered=false;
        }
    }

    public final void draw(ScaledGraphics graphics){
        if(icon!=null){
            graphics.drawImage(icon,x+(ScaledGraphics.getImageWidth(icon)/2),y+(ScaledGraphics.getImageHeight(icon)/2),Graphics.VCENTER|Graphics.HCENTER);
            
        }else{
            if(label!=""){
                if(!hovered){
                    graphics.drawImage(GameState.buttonImage,x,y,0);
                }else{
                    graphics.drawImage(GameState.buttonHoverImage,x,y,0);
                }
                
            }

            Fonts.buttonFont.drawString(graphics,label,x+36,y+6,2);
        }
    }

    public final void activate(){
        if(actionId>0){
            if(listener!=null){
                listener.onAction(actionId,data);
            }else{
                GameState.getInstance().handleAction(actionId,data);
            }

        }
    }

    public final boolean isTouched(){
        hovered=false;
        if(GameView2.isPointerInRect(x-3,y-3,width+6,height+6)){
            if(GameView2.pointerActive){
                hovered=true;
            }

            if(GameView2.releaseFlag&&GameView2.pointerHeld){
                return true;
            }
        }else{
            return false;
        }

        return false;
    }

}
