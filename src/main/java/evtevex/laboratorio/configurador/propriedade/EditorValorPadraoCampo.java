/*
 * Edits a field's default value as text; when exactly one Campo is set, the text field gets a
 * document fitted to it, masked if the Campo has a mask and otherwise limited by its type code.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.util.DocumentoLimite;
import evtevex.util.DocumentoMascara;

public class EditorValorPadraoCampo extends evtevex.laboratorio.configurador.propriedade.EditorString {
    
    public EditorValorPadraoCampo() {
        super();
    }
    
    public void setValor(Object valor) {
        if(valor instanceof String) {
            // With a mask document the value goes through its setValor rather than setText.
            if(text.getDocument() instanceof DocumentoMascara)
                ((DocumentoMascara)text.getDocument()).setValor((String)valor);
            else
                text.setText((String)valor);
        }
    }
    
    public void setComponentes(Componente comps[]) {
        super.setComponentes(comps);
        if(comps!=null && comps.length==1 && comps[0] instanceof evtevex.laboratorio.configurador.componente.Campo) {
            Campo campo = (Campo)comps[0];
            String masc;
            // A non-empty mask wins over the type; codes 1, 2 and 3 are Número, Data and Hora in
            // EditorTipoCampo's list, each limited by getLimite and a pattern of digits plus its
            // separators.
            if((masc=campo.getMascara())!=null && masc.length()>0)
                text.setDocument(new DocumentoMascara(text,masc));
            else
                switch(campo.getTipo()) {
                case 1:
                    text.setDocument(new DocumentoLimite(text, campo.getLimite(),"[0-9|,|.]+"));
                    break;
                case 2:
                    text.setDocument(new DocumentoLimite(text, campo.getLimite(),"[0-9|/]+"));
                    break;
                case 3:
                    text.setDocument(new DocumentoLimite(text, campo.getLimite(),"[0-9|:]+"));
                    break;
                }
        }
    }
}
