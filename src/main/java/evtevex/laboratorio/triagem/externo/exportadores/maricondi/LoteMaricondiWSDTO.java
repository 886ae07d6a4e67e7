/*
 * Plain holder for a lot's lab code, lab lot code, date and time kept as text, and its orders,
 * with no logic of its own.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

import java.util.List;

public class LoteMaricondiWSDTO {
    private String codigoLab;
    private String codigoLoteLab;
    private String dataLote;
    private String horaLote;
    /**
     * Stored and returned as the same reference, and null until set.
     */
    private List<PedidoMaricondiWSDTO> pedidos;

    public String getCodigoLab() {
        return codigoLab;
    }
    public void setCodigoLab(String codigoLab) {
        this.codigoLab = codigoLab;
    }
    public String getCodigoLoteLab() {
        return codigoLoteLab;
    }
    public void setCodigoLoteLab(String codigoLoteLab) {
        this.codigoLoteLab = codigoLoteLab;
    }
    public String getDataLote() {
        return dataLote;
    }
    public void setDataLote(String dataLote) {
        this.dataLote = dataLote;
    }
    public String getHoraLote() {
        return horaLote;
    }
    public void setHoraLote(String horaLote) {
        this.horaLote = horaLote;
    }
    public List<PedidoMaricondiWSDTO> getPedidos() {
        return pedidos;
    }
    public void setPedidos(List<PedidoMaricondiWSDTO> pedidos) {
        this.pedidos = pedidos;
    }
}
