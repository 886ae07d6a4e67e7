package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.util.RenderColetarMaterial;
import evtevex.util.DialogoFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    /**
     * Empty when the local parameter is absent; otherwise it holds the comma-separated codes read
     * from inside the filtro tag.
     */
    protected String filtroSituacoesConsiderarUrgente = ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente"), "filtro") : "";

    protected final RenderColetarMaterial renderUrgente = new RenderColetarMaterial();

    protected void filtrarSituacoesConsiderarUrgente() {
        DialogoFiltro item = new DialogoFiltro((JFrame)getTopLevelAncestor(), "Situações considerar como urgente", true);
        Map<Integer, String[]> map = new HashMap<Integer, String[]>();
        if (!Funcoes.textoVazio(filtroSituacoesConsiderarUrgente)) {
            // The current codes are preloaded under key 0, the same key read back with
            // getSelecionados(0).
            map.put(new Integer(0), filtroSituacoesConsiderarUrgente.split(","));
        }
        item.setDados(map, "situacao", new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0}, "fil_codigo = " + Variaveis.filialPadrao);
        item.setVisible(true);
        StringBuilder bui = new StringBuilder();
        // Cancelling leaves the filter and the saved parameter unchanged.
        if (item.ok()) {
            String[] sel = item.getSelecionados(0);
            if (sel != null && sel.length > 0) {
                for (int i = 0; i < sel.length; i++) {
                    bui.append(sel[i]);
                    if (i < sel.length -1) {
                        bui.append(",");
                    }
                }
            }

            // An empty selection clears the filter to an empty string.
            filtroSituacoesConsiderarUrgente = bui.toString();
            bui.delete(0, bui.length());
            // Saved inside a filtro tag so the initializer can read it back.
            bui.append("<filtro>");
            bui.append(filtroSituacoesConsiderarUrgente);
            bui.append("</filtro>");
            renderUrgente.setApresentarSituacao(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente));
            tableUrgente.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 66 : 50);
            // Later checks override earlier ones, so Salux heights win when both integrations are
            // active.
            if (isIntegracaoGHosp()) {
                tableUrgente.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 76 : 60);
            }
            if (isIntegracaoSalux()) {
                tableUrgente.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 82 : 66);
            }
            ParametrosLocais.setParametro("filtroSituacoesConsiderarUrgente", bui.toString());
            ParametrosLocais.salvaParametros();
        }
    }

    /**
     * Keeps the current forecast only when it is not null and still after now; otherwise the
     * delivery date is recalculated with now as the base.
     */
    protected Date recalculaDataEntrega(Date dataHoraPrevistaAtual, String codigoFilial, String codigoPrazo, String codigoExame, String codigoMaterial, String codigoConvenio, String codigoDestino) {
        try {
            Date dataAtual = new Date();
            if ((Funcoes.objectIsNull(dataHoraPrevistaAtual)
                    || Funcoes.objectIsNull(dataAtual)
                    || dataHoraPrevistaAtual.compareTo(dataAtual) > 0)
                    && !Funcoes.objectIsNull(dataHoraPrevistaAtual)) {
                return dataHoraPrevistaAtual;
            }
            return ExameUtil.calculaDataEntrega(codigoFilial, codigoPrazo, codigoExame, codigoMaterial, codigoConvenio, dataAtual, codigoDestino, dataAtual);
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (recalcularDataEntrega)");
        }
        // On SQLException the error is shown and the original forecast is returned unchanged,
        // which may be null or already past.
        return dataHoraPrevistaAtual;
    }

    /**
     * Static, so it is shared by every instance; it is set before controlaCampos so that call sees
     * the new state.
     */
    public static boolean executandoRefresh = false;

    /** Reconhece inicio da thread */
    @Override
    public void threadIniciada(EventObject e) {
        executandoRefresh = true;
        controlaCampos();
    }

    /** Reconhece fim da thread */
    @Override
    public void threadFinalizada(EventObject e) {
        executandoRefresh = false;
        controlaCampos();
    }

}
