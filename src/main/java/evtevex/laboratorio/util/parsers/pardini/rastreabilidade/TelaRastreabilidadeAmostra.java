/*
 * Shows a sample's tracking history as HTML in a modal dialog where only the OK button is visible.
 * setRastreabilidade turns each tracking record into a block with tube code, origin, status and
 * reformatted status time, then puts the result in a scrollable text pane. The dialog is centred
 * on the Laboratorio main window, not on the parent passed in.
 */
package evtevex.laboratorio.util.parsers.pardini.rastreabilidade;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.loteexterno.LoteExternoRequisicaoRastreioBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class TelaRastreabilidadeAmostra extends AbstractDialogoOKCancelar {

    private JPanel panelRastro = new JPanel();
    private JTextPane lista = new JTextPane();
    private JScrollPane scroll = new JScrollPane(lista);

    /**
     * pai must be a Dialog or a Frame; any other value that is not a Dialog fails the Frame cast.
     */
    public static TelaRastreabilidadeAmostra novaInstancia(Object pai, String titulo) {
        if (pai instanceof Dialog)
            return new TelaRastreabilidadeAmostra((Dialog) pai, titulo);
        else
            return new TelaRastreabilidadeAmostra((Frame) pai, titulo);
    }

    public TelaRastreabilidadeAmostra(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public TelaRastreabilidadeAmostra(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    private void montaTela() {
        setModal(true);
        getBotaoCancelar().setVisible(false);
        setSize(new Dimension(300,200));
        setLocationRelativeTo(Laboratorio.getInstancia());
        getPanelCentral().setLayout(new BorderLayout());
        // The pane renders HTML, so the labels built in setRastreabilidade show in bold and each
        // record ends with a horizontal rule.
        lista.setContentType("text/html");
        getPanelCentral().add(scroll , BorderLayout.CENTER);

    }

    public void setRastreabilidade(List<LoteExternoRequisicaoRastreioBean> listaRastro) {
        // Clears the earlier content first, so an empty list leaves the pane blank instead of
        // still showing a previous history.
        lista.setText("");
        if(possuiRastreio(listaRastro)) {
            StringBuilder buf = new StringBuilder("<html>");
            for(LoteExternoRequisicaoRastreioBean rastreio : listaRastro) {
                buf.append("<b>Pedido:</b> ").append(rastreio.getCodigoTubo()).append("<br>");
                buf.append("<html><b>Origem:</b> ").append(rastreio.getOrigemPedido()).append("<br>");
                buf.append("<html><b>Status:</b> ").append(rastreio.getDescricaoStatus()).append("<br>");
                // The status time arrives as text in the pattern yyyy-MM-dd HH:mm:ss and is
                // rewritten in the pattern dd/MM/yyyy HH:mm:ss.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    String data = Funcoes.formataData("dd/MM/yyyy HH:mm:ss",sdf.parse(rastreio.getDataHoraStatus()));
                    buf.append("<html><b>Data/Hora Status:</b> ").append(data).append("<br>");
                    buf.append("<hr/>");
                } catch (ParseException e) {
                    // A value that does not parse shows an error and drops only the time line and
                    // the rule for that record. The lines already appended for it stay, and the
                    // loop goes on with the next record.
                    ErrorLogger.mostraMensagem(this, e.getMessage(),  e.getStackTrace(), "setRastreabilidade ");
                }
            }
            buf.append("</html>");
            lista.setText(buf.toString());
        }
        ScreenUtil.requisitarFoco(scroll);
    }

    private boolean possuiRastreio(List<LoteExternoRequisicaoRastreioBean> listaRastro) {
        // listaRastro must not be null, because size() is called on it; an empty list is allowed
        // and means no tracking.
        return listaRastro.size() > 0;
    }
}
