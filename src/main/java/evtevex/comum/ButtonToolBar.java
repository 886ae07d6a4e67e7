/*
 * JButton subclass that only carries a long acesso and an arbitrary constraints object through
 * getters and setters; nothing here reads them.
 */
package evtevex.comum;

import javax.swing.JButton;

class ButtonToolBar extends JButton {

    private long acesso;
    private Object constraints = null;

    public ButtonToolBar() {
    }

    public long getAcesso() {
        return acesso;
    }

    public void setAcesso(long acesso) {
        this.acesso = acesso;
    }

    public Object getConstraints() {
        return constraints;
    }

    public void setConstraints(Object o) {
        constraints = o;
    }
}
