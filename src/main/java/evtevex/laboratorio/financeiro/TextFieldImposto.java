/*
 * TTextField that also carries a tax percentage, starting at 0.0 and stored and returned unchanged
 * by its setter and getter; it may be set to null.
 */
package evtevex.laboratorio.financeiro;

import evtevex.util.TTextField;

@SuppressWarnings("serial")
class TextFieldImposto extends TTextField {

    Double percentualOriginal=0.0;

    public TextFieldImposto(int qtde, int documento, int casaDecimal) {
        super(qtde, documento, casaDecimal);
    }

    public void setPercentualOriginal(Double d){
        percentualOriginal=d;
    }

    public Double getPercentualOriginal(){
        return percentualOriginal;
    }


}
