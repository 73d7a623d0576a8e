package cn.com.melrevik.cube.util;

/**
 * One exchange session with the audio cube reader, handed to each CubeDriverJni call; the native
 * driver keeps its state against it.
 */
public class CubeSession {
}
