/*
 * containsBannedWord lowercases the text and returns true on the first entry of
 * Encoder.bannedWords found anywhere in it. Entries are compared as stored, so an entry with
 * capital letters can never match.
 */
package game;

public class WordFilter implements Runnable
{
	static
	{
		new SyncList();
		new SyncList();
	}
	
	public static boolean containsBannedWord(String text)
	{
		// If banned word list is set
		if(Encoder.bannedWords.size() > 0)
		{
			// Loop through banned words
			for(int j=0;j<Encoder.bannedWords.size();j++)
			{
				String word = (String)Encoder.bannedWords.elementAt(j);
				
				if(text.toLowerCase().indexOf(word) != -1)
				{
					return true;
				}
			}
		}
		
		return false;
	}

    @Override
    public void run() {
        throw new NullPointerException();
    };

}
