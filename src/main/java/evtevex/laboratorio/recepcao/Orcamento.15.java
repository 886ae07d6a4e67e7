package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.util.Comparador;
import evtevex.util.ExameUtil;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import javax.swing.JCheckBox;

public class Orcamento extends FrmPadrao implements ActionListener {

    private JCheckBox checkValor = ComponenteFactory.novoJCheckBox("Mostrar valores para todos os convênios", 't', this);

    private int prazoEntregaExame = 0;

    /**
     * Rewrites the rows in place: Inmetro rows first, then the others, each group sorted by
     * colOrdem.
     */
    public void ordenarColunaProposta(int colInmetro, int colOrdem, ModeloGridTable modeloImpressao) {
        ArrayList<Object[]> linhas = new ArrayList<>();
        ArrayList<Object[]> linhasInmetro = new ArrayList<>();
        for (int i = 0; i < modeloImpressao.getRowCount(); i++) {
            Object[] modeloLinha = modeloImpressao.getLineValue(i);
            // Every row must hold a Boolean in colInmetro, since unboxing null throws.
            if ((boolean) modeloLinha[colInmetro]) {
                linhasInmetro.add(modeloLinha);
            } else {
                linhas.add(modeloLinha);
            }
        }
        Collections.sort(linhas, new Comparador(colOrdem, 1, false));
        Collections.sort(linhasInmetro, new Comparador(colOrdem, 1, false));

        linhasInmetro.addAll(linhas);

        // The same row arrays are put back into the model's own list, not into a copy.
        modeloImpressao.getLinhas().clear();

        for (int i = 0; i < linhasInmetro.size(); i++) {
            modeloImpressao.getLinhas().add(linhasInmetro.get(i));
        }
    }


    private void getPrazoEntregaExamePai(ExameMatColetaVO examePai) {
        StringBuilder buf = new StringBuilder();
        buf.append(" SELECT prz_dias as dias ");
        buf.append("   FROM prazoentrega ");
        buf.append("  WHERE fil_codigo = ").append(examePai.getFilial().getCodigo());
        buf.append("    AND prz_codigo = ").append(examePai.getPrazoEntrega().getCodigo());
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // If no prazoentrega row matches, the field keeps whatever value it already had.
            if (rs.next()) {
                prazoEntregaExame = rs.getInt("dias");
            }

        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar o prazo de entrega do exame.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Keeps a running maximum in the field. For example, with the field at 3, passing 5 returns 5
     * and a later 2 still returns 5.
     */
    private Object getMaiorPrazoEntega(int prazoEntrega) {
        if (prazoEntrega > prazoEntregaExame) {
            this.prazoEntregaExame = prazoEntrega;
        }
        return prazoEntregaExame;
    }

    private ArrayList<DadosExames> getAgrupamentoExames(ExameMatColetaVO examePai, DadosConvenios convenio, Integer codigoMetodologia) throws SQLException {

        Statement st = Conexao.getStatement();
        ResultSet rs;

        StringBuilder buf = new StringBuilder();
        buf.append(" SELECT a.exa_kodigo as exame ");
        buf.append("       ,a.mco_kodigo as material ");
        buf.append("       ,c.aec_calcularpacote as calcularpacote ");
        buf.append("   FROM exameagrupaexameconvenio a ");
        buf.append("   LEFT JOIN agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
        buf.append("   JOIN exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
        buf.append("  WHERE a.fil_codigo = ").append(examePai.getFilial().getCodigo());
        buf.append("    AND a.exa_codigo = ? ");
        buf.append("    AND a.mco_codigo = ").append(examePai.getMaterial().getCodigo());
        buf.append("    AND a.con_codigo = ").append(convenio.getCodigo());
        buf.append("    AND a.aec_tipo = '").append("R").append("' ");

        // TYPE_SCROLL_INSENSITIVE is what allows the later beforeFirst() call. A forward-only
        // result set would not allow rewinding.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ps.setString(1, String.valueOf(examePai.getExame().getCodigo()));
        rs = ps.executeQuery();

        // Sem agrupamento para o convênio: busca os agrupamentos que ignoram o convênio
        if (!rs.next()) {
            buf.setLength(0);
            buf.append(" SELECT a.exa_kodigo as exame ");
            buf.append("       ,a.mco_kodigo as material ");
            buf.append("       ,c.aec_calcularpacote as calcularpacote ");
            buf.append("   FROM exameagrupaexameconvenio a ");
            buf.append("   LEFT JOIN agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
            buf.append("   LEFT JOIN exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
            buf.append("  WHERE a.fil_codigo = ").append(examePai.getFilial().getCodigo());
            buf.append("    AND a.exa_codigo = ? ");
            buf.append("    AND a.mco_codigo = ").append(examePai.getMaterial().getCodigo());
            buf.append("    AND a.aec_tipo = '").append("R").append("' ");
            // The fallback query drops the convênio filter and keeps only rows flagged to ignore
            // the convênio. Its LEFT JOIN on exames also keeps children with no matching exames
            // row, unlike the first query.
            buf.append("    AND c.aec_ignorarconvenio ");
            rs.close();
            ps.close();
            ps = st.getConnection().prepareStatement(buf.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ps.setString(1, String.valueOf(examePai.getExame().getCodigo()));
            rs = ps.executeQuery();
        } else {
            // The probe at the if above consumed the first row, so rewind to read it again in the
            // loop. This needs the scrollable result set requested when preparing the statement.
            rs.beforeFirst();
        }

        ArrayList<DadosExames> listaExames = new ArrayList<>();
        DadosMaterial material;
        DadosExames exame;
        while (rs.next()) {
            try {
                material = ExameUtil.getDadosMaterial(examePai.getFilial().getCodigo().toString(), rs.getInt("material"));
                exame = ExameUtil.getDadosExame(examePai.getFilial().getCodigo().toString(), rs.getString("exame"), material);
                // codigoMetodologia must not be null. Its text form is parsed back to an int for
                // the price calculation.
                exame.setCodMetodo(codigoMetodologia.toString());
                exame.setCalcularPacoteAgrupamento(rs.getBoolean("calcularpacote"));

                ExameUtil.calculaPrecoExame(examePai.getFilial().getCodigo().toString(), exame, material, convenio, checkValor.isSelected(), false, true, null, null,  Integer.parseInt(exame.getCodMetodo()), exame.getQuantidadeExame());


                listaExames.add(exame);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados dos exames filhos.\n" + e.getMessage(), e.getStackTrace());
                // Any failing child discards the whole list. The caller then gets the same null as
                // when there are no children.
                return null;
            }
        }
        rs.close();
        ps.close();
        Conexao.fecharStatement(st);

        // An empty result is reported as null, not as an empty list.
        if (listaExames.size() == 0)
            return null;

        return listaExames;
    }

}
