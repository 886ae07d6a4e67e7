/*
 * Base class for the VOs; its toVO returns the same instance, not a copy.
 */
package evtevex.model.vo;

import evtevex.model.AbstractThreadBean;

public abstract class AbstractThreadVO extends AbstractThreadBean {
    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return this;
    }
}
