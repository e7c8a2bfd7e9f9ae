/*
 * STAND-IN for the native library AOTJNI behind com.raltarel.util.AlwaysOnTop, which can't be had:
 * finds the X window with the given title and sets or clears its always-on-top state
 * (_NET_WM_STATE_ABOVE), both by the EWMH request to the root window, for a window manager, and
 * in the window's own _NET_WM_STATE property, so that the state can be read back.
 *
 * Built by the Maven build: gcc -shared -fPIC aotjni.c -o libAOTJNI.so -lX11
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <X11/Xlib.h>
#include <X11/Xatom.h>

/* The first window below root whose WM_NAME is title, or None. */
static Window find_window(Display *dpy, Window w, const char *title)
{
	char *name = NULL;
	Window root, parent, *children = NULL, found = None;
	unsigned int n, i;

	if (XFetchName(dpy, w, &name) && name != NULL) {
		int same = strcmp(name, title) == 0;
		XFree(name);
		if (same)
			return w;
	}
	if (!XQueryTree(dpy, w, &root, &parent, &children, &n))
		return None;
	for (i = 0; i < n && found == None; i++)
		found = find_window(dpy, children[i], title);
	if (children)
		XFree(children);
	return found;
}

/* Adds or removes the atom above in the window's _NET_WM_STATE list. */
static void set_state_property(Display *dpy, Window w, Atom state, Atom above, int on)
{
	Atom type, *atoms = NULL, list[64];
	int format, n = 0;
	unsigned long count = 0, after, i;

	if (XGetWindowProperty(dpy, w, state, 0, 64, False, XA_ATOM, &type, &format, &count, &after,
			(unsigned char **)&atoms) == Success && atoms != NULL) {
		for (i = 0; i < count && n < 63; i++)
			if (atoms[i] != above)
				list[n++] = atoms[i];
		XFree(atoms);
	}
	if (on)
		list[n++] = above;
	XChangeProperty(dpy, w, state, XA_ATOM, 32, PropModeReplace, (unsigned char *)list, n);
}

JNIEXPORT void JNICALL Java_com_raltarel_util_AlwaysOnTop_setOnTop(JNIEnv *env, jclass cls,
	jstring windowTitle, jboolean state)
{
	const char *title = (*env)->GetStringUTFChars(env, windowTitle, NULL);
	Display *dpy = XOpenDisplay(NULL);
	Window w = None;
	int tries;

	if (dpy != NULL) {
		/* The title may reach the X server a moment after the caller set it. */
		for (tries = 0; tries < 100 && w == None; tries++) {
			XSync(dpy, False);
			w = find_window(dpy, DefaultRootWindow(dpy), title);
			if (w == None)
				usleep(20000);
		}
		if (w != None) {
			Atom wmState = XInternAtom(dpy, "_NET_WM_STATE", False);
			Atom above = XInternAtom(dpy, "_NET_WM_STATE_ABOVE", False);
			XEvent ev;

			memset(&ev, 0, sizeof(ev));
			ev.xclient.type = ClientMessage;
			ev.xclient.window = w;
			ev.xclient.message_type = wmState;
			ev.xclient.format = 32;
			ev.xclient.data.l[0] = state ? 1 : 0; /* _NET_WM_STATE_ADD / _REMOVE */
			ev.xclient.data.l[1] = above;
			ev.xclient.data.l[3] = 1;
			XSendEvent(dpy, DefaultRootWindow(dpy), False,
				SubstructureRedirectMask | SubstructureNotifyMask, &ev);
			set_state_property(dpy, w, wmState, above, state);
			XSync(dpy, False);
		}
		XCloseDisplay(dpy);
	}
	(*env)->ReleaseStringUTFChars(env, windowTitle, title);
}
