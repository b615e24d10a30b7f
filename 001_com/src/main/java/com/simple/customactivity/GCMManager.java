/*
 * Holds one lazily created, process-wide instance that stores the Unity player and forwards a
 * registration ID to the Unity object GCMManager through its Registeration method.
 */
package com.simple.customactivity;

import com.unity3d.player.UnityPlayer;

public class GCMManager {

	private static GCMManager instance = null;
	private UnityPlayer m_UnityPlayer;
	public static GCMManager getInstance(){
		
		if( instance == null ){
			synchronized (GCMManager.class) {
				if (instance == null)
					instance = new GCMManager();
			}
		}
		
		return instance;
	}
	
	private GCMManager(){
		
	}
	
	public void SetUnityPlayer(UnityPlayer player){
		m_UnityPlayer = player;
	}
	
	public void GCMRegisteration(String ID)
	{
		UnityPlayer.UnitySendMessage("GCMManager","Registeration",ID);
	}
}
