/*
 * Shows one queued message at a time in a strip at the top of the screen, driven by a state
 * machine that update advances once per tick. State 0 slides the text in from the right edge, 2
 * holds it for the message's duration in ticks, 3 scrolls it off to the left, 4 waits ten ticks,
 * and 5 takes the next message or clears the banner. enqueue skips repeats of the current or last
 * queued text, and merges messages whose first eight characters match by appending the differing
 * tail after a comma.
 */
package game;

public final class Banner {
    /**
     * X position of the text's left edge.
     */
    private static int offset;
    private static int textWidth;
    private static int timer;
    private static PendingMessage current;
    /**
     * Starting in state 5 makes the first update pull from the queue.
     */
    private static int state = 5;
	/**
	 * Where the slide-in stops; enqueue lowers it to 1 on 128-pixel-wide screens.
	 */
	private static int slideTarget = 2;
	/**
	 * Height of the strip: 15, raised to 20 on touch devices and set to 0 there while nothing is
	 * shown.
	 */
	public static int bannerHeight = 15;
	
	private static SyncList queue = new SyncList();

	static
	{
		new SyncList();
	}

    /**
     * Draws only while a message is current: a panel slightly larger than the strip on key devices
     * and a black bar on touch ones. It then clips to the screen width and the strip height plus
     * 5, so text that is sliding in or out is cut at the edges.
     */
    public static void render(ScaledGraphics g) {

        int y = 0;

        boolean dialog = MainCanvas.currentOverlay != null;
		
		int tmpScreenWidth = MainCanvas.screenWidth;
		
        if(Banner.current != null) {
		
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

			if(!MainCanvas.touchDevice)
			{
				DialogRenderer.drawPanel(-6, -4, tmpScreenWidth+10, Banner.bannerHeight+8, g);
			}
			else
			{
				g.setColor(0x000000);
				g.fillRect(0, 0, tmpScreenWidth, Banner.bannerHeight);
			}
			
			g.setClip(0, 0, tmpScreenWidth, Banner.bannerHeight+5);
			
			Banner.current.style.drawText(g, Banner.current.text, offset, y+5, 0);


		}

    }

    public static void update() {
		
		if(MainCanvas.touchDevice)
		{
			bannerHeight = 20;
		}
		
		// Each tick covers a third of the remaining distance, for example from 240 toward 2: 240,
		// 161, 82, 3. The test then passes, the offset snaps to slideTarget+2 and the hold begins.
		if(state == 0)
		{
			offset += (slideTarget-offset)/3;
			
			if((offset-slideTarget) < 3)
			{
				offset = slideTarget+2;
				state = 2;
				timer = 0;
			}
		}
		else if(state == 2)
		{
			timer++;
			
			if(timer > Banner.current.duration)
			{
				state = 3;
				timer = 0;
			}
		}
		else if(state == 3)
		{
			// Scrolls 2 pixels per tick while the text's right end is still more than 160 pixels
			// short of the right edge, then 6 per tick. It leaves state 3 once that end has passed
			// slideTarget.
			if((offset+textWidth)<(slideTarget+MainCanvas.screenWidth-160))
			{
				offset -= 6;
			}
			else
			{
				offset -= 2;
			}
			
			if((offset+textWidth)<(slideTarget))
			{
				state = 4;
				timer = 0;
			}
		}
		else if(state == 4)
		{
			timer++;
			
			if(timer > 10)
			{
				state = 5;
				timer = 0;
			}
		}
		else if(state == 5)
		{
			// A message equal to the one just shown is dropped. Because of the return, the banner
			// stays in state 5 and tries the next message on the following tick.
			if(queue.size() > 0)
			{
                PendingMessage message = (PendingMessage) queue.firstElement();
                queue.removeElementAt(0);
				
				if(Banner.current != null)
				{
					if(message.text.equals(Banner.current.text))
					{
						return;
					}
				}
				
				Banner.current = message;
				textWidth = Banner.current.style.measureWidth(Banner.current.text);
				timer = 0;
				state = 0;
				offset = MainCanvas.screenWidth;
			}
			else
			{
				Banner.current = null;
				
				// Hide
				if(MainCanvas.touchDevice)
				{
					bannerHeight = 0;
				}
			}
		}
    }

    public static void enqueue(String text, int duration, Sender font)
	{
		boolean exists = false;
		
		if((Banner.current != null) && (Banner.current.text != null))
		{
			if(text.equals(Banner.current.text))
			{
				exists = true;
			}
		}
		
		if(!exists)
		{
			if(queue.size() > 0)
			{
                PendingMessage message = (PendingMessage) queue.lastElement();
				
				if(text.equals(message.text))
				{
					exists = true;
				}
			}
		}
		
		if(!exists)
		{
			if(text.length() >= 8)
			{
				if((Banner.current != null) && (Banner.current.text != null))
				{
					// Merging into the shown message happens only while it slides in or holds
					// (state below 3); it switches to holding and restarts the timer. The
					// comparison runs from index 7 until the texts differ, and the rest of the new
					// text is appended. For example, "Gained: 5 gold" and "Gained: 3 wood" differ
					// at index 8, giving "Gained: 5 gold, 3 wood".
					if((state < 3) && (Banner.current.text.length() >= 8))
					{
						if(text.substring(0, 8).equals(Banner.current.text.substring(0, 8)))
						{
							int index = 7;
							
							while(true)
							{
								if(index >= text.length())
								{
									break;
								}
								
								if(index >= Banner.current.text.length())
								{
									break;
								}
								
								if(text.charAt(index) != Banner.current.text.charAt(index))
								{
									break;
								}
								
								index++;
							}
							
							String tail = text.substring(index, text.length());
							
							Banner.current.text += ", " + tail;
							state = 2;
							timer = 0;
							
							exists = true;
						}
					}
				}
				
				// Same merge against the last queued message, which has not been shown yet, so no
				// state changes.
				if(!exists && queue.size() > 0)
				{
                    PendingMessage message = (PendingMessage) queue.lastElement();
					
					if(text.length() >= 8)
					{
						if(message.text.length() >= 8)
						{
							if(text.substring(0, 8).equals(message.text.substring(0, 8)))
							{
								int indexx = 7;
								
								while(true)
								{
									if(indexx >= text.length())
									{
										break;
									}
									
									if(indexx >= message.text.length())
									{
										break;
									}
									
									if(text.charAt(indexx) != message.text.charAt(indexx))
									{
										break;
									}
									
									indexx++;
								}
								
								String taill = text.substring(indexx, text.length());
								
								StringBuffer tst = new StringBuffer(message.text);
								tst.append(", ").append(taill);
								message.text = tst.toString();
								
								exists = true;
							}
						}
					}
				}
			}
		}
		
		if(!exists)
		{
			if(MainCanvas.screenWidth == 128)
			{
				Banner.slideTarget = 1;
			}
			
			// Past ten queued messages the oldest is dropped before the append, so the queue never
			// holds more than 11.
			if(queue.size() > 10)
			{
				if(queue.size() > 0)
				{
					queue.removeElementAt(0);
				}
			}
			
			queue.addElement(new PendingMessage(text, font, duration));
		}
    }
}
