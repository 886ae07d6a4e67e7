/*
 * Plain holder pairing the lab's order code with that order's recipients, with no logic of its
 * own.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

import java.util.List;

public class PedidoMaricondiWSDTO {
    private String codigoPedidoApoio;
    private List<RecipienteMaricondiWSDTO> recipientes;
    public String getCodigoPedidoApoio() {
        return codigoPedidoApoio;
    }
    public void setCodigoPedidoApoio(String codigoPedidoApoio) {
        this.codigoPedidoApoio = codigoPedidoApoio;
    }
    public List<RecipienteMaricondiWSDTO> getRecipientes() {
        return recipientes;
    }
    public void setRecipientes(List<RecipienteMaricondiWSDTO> recipientes) {
        this.recipientes = recipientes;
    }
}
