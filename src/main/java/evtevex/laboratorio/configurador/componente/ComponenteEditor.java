/*
 * Declares what a result editor exposes: its result tag, the automatic-check settings and type
 * with the allowed percentage variation, whether the previous result is used, and a refresh of the
 * tag combo box.
 */
package evtevex.laboratorio.configurador.componente;

import evtevex.laboratorio.configurador.ValoresPercentualDeltaCheck;

public interface ComponenteEditor {

    void setTagResultado(String tagResultado);

    String getTagResultado();

    void setConferenciaAutomatica(String conferenciaAutomatica);

    String getConferenciaAutomatica();
    
    boolean isConferenciaAutomatica();

    ValoresPercentualDeltaCheck getPercentualDeVariacao();
    
    String getTipoConferenciaAutomatica();

    boolean getResultadoAnterior();

    void atualizaComboTagResultado();
}
