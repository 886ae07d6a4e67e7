/*
 * Enabled state and translucency shared by menu entries and their buttons.
 */
package evtevex.util.menu;

interface Habilita {

	void setHabilitado(boolean habilitado);

	void setAlpha(float alpha);
}
