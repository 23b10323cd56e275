/*
 * Keeps a fixed number of text lines on screen, oldest at the top, in a ring buffer: lines holds
 * the text and order maps each display row to a slot. setCapacity must run first to allocate both
 * arrays. addLine fills the slots and, once they are full, overwrites the oldest while shifting
 * order. paint draws the rows over a translucent backdrop while visible is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageLog 
{ 

    static String []lines;
    static short[]order;
    
    static int left = 0;
    static int top = 0; 
    static int width = 320; 

    static int capacity;     
    static int maxHeight=240;
    static boolean visible = false;
    static int head;

     
    /**
     * Trace with capacity 3 after a, b, c: adding d turns order 0,1,2 into 1,2,0 and writes d to
     * slot 0, so the rows read b, c, d. Capacity must be positive, since the slot is taken modulo
     * it.
     */
    static void addLine(String str)
    {
        int maxLines = capacity;
        if (head>=capacity)
        {
            // buffer is full: rotate the display order and overwrite the oldest line
            for (int i=0;i<maxLines;i++)
            {
                order[i] = (short)((order[i]+1) % maxLines);
            }
            lines[head % maxLines] = new String(str);
        }
        else
            lines[head] = new String(str);
        head++;
    }
    static void clear() 
    { 
        head = 0;
        int maxLines = capacity;
        for (int i=0;i<maxLines;i++)
        {
            lines[i] = new String();
            order[i] = (short)i;                        
        }            
    } 

    
    static void paint(Graphics g,TextRenderer tr) 
    {
        if (!visible)  return;                 
        g.setColor(0);        
        g.setClip(left, top, maxHeight - left, tr.getLineHeight()*capacity  + 1); 
        GameCanvas.fillTranslucentRect(g, left, top, maxHeight - left, tr.getLineHeight() * capacity + 1, 0, 128);            
        int h = tr.getLineHeight();
        int c = capacity;                       
        for (int i=0;i<c;i++)
        {
            // Row i shows slot order[i], so the newest line lands on the bottom row once the
            // buffer has wrapped.
            String str =  lines[order[i]];
            if (str != null)
                tr.drawString(g,str, left, top + h*i, Graphics.TOP | Graphics.LEFT);      
        }
    }


    static void releaseBuffers()
    {
        lines = null;           
        order = null;        
    }
    
    static void setCapacity(int i) 
    { 
        releaseBuffers();
        capacity = i; 
        head = 0; 
        int t = capacity; 
        lines = new String[capacity];
        order = new short [capacity];
        for (int q=0;q<t;q++)
        {
            lines[q] = new String();
            order[q] = (short)q;
        }
    }    
}
