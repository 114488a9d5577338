// Stand-in for the Unity Ads listener type that UnityAds.initialize takes (Unity Ads SDK, not
// served here).
package com.unity3d.ads;

public interface IUnityAdsListener {
}
