/*
 * Lists the non-conformity origin records of the current branch in a previewed report. The
 * constructor registers the order combo, both module codes and the field list. At print time the
 * query is built first, ordered by branch and then by a column picked by the combo's index. The
 * rows are copied into a ModeloGridTable, with the boolean flag turned into "Sim" or "Não". The
 * template stored under the access code is then loaded on the same Statement and rendered by
 * Gerador into panelCentro.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioProcedenciaNaoConformidade extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Combo labels; their positions line up with camposBanco, so label i sorts by camposBanco[i].
     */
    private final String[] ordem = {"Código", "Descrição"};
    /**
     * Sort expressions indexed by the combo. The description is upper-cased and converted to
     * ASCII, so case does not change the order.
     */
    private final String[] camposBanco = {"a.pnc_codigo", "to_ascii(upper(a.pnc_descricao))"};
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Grid labels: the branch fields plus this report's fields. Each must equal a query alias,
     * since rows are read by label.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoProcedencia", "descricaoProcedencia", "solicitarDescricao"});

    public RelatorioProcedenciaNaoConformidade() {
        setName("RelatorioProcedenciaNaoConformidade");
        montaBarraDescricao("Relatório de Procedência de Não Conformidade",
                "Listagem de procedências de não conformidade cadastradas",
                "relatorios/rel_procedencia.jpg");
        adicionaRelatorioListener(this);
        // Initial index 0 sorts by a.pnc_codigo.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem", ordem, 0);
        setModuloAcesso(getModuloAcesso());
        // Unlike the sibling reports, the configuration code comes from a static method here
        // rather than a field.
        setModuloConfigurar(getModuloConfigurar());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The Statement and the query text are prepared before the try block; only execution and
        // rendering are covered by the catch.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("Select ");
        buf.append("  a.pnc_codigo as codigoProcedencia, ");
        buf.append("  a.pnc_descricao as descricaoProcedencia, ");
        buf.append("  a.pnc_solicitardescricao as solicitarDescricao, ");
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        buf.append("from procedencianaoconformidade a ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        // Only rows of the default branch are selected. The left joins keep a record even when its
        // branch, city or neighbourhood rows are missing.
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        // Branch code comes first in the sort, but every row shares the filtered branch, so in
        // effect the combo column decides the order.
        buf.append(" order by a.fil_codigo, ");
        // coluna de ordenação conforme o índice escolhido no filtro
        buf.append(camposBanco[getFiltroComboIndice(FILTRO_ORDEM)]);
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() tests for data and positions on row one, hence the do-while.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Object[] o;
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // getBoolean gives false for SQL NULL, so a missing flag prints as "Não".
                        if (campos[i].equals("solicitarDescricao")) {
                            o[i] = rs.getBoolean(campos[i]) ? "Sim" : "Não";
                        } else {
                            // Other columns are copied as stored, in campos order.
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // The buffer is cleared and reused. Running the template query on st closes the
                // data ResultSet, which is already consumed.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // Without a template row, printing is simply enabled again.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview empties panelCentro and re-enables printing; this is how
                    // the button returns after a successful preview.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> var = new HashMap<String, Object>();
                    // Passes the combo's label, not its index, to the report.
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // No matching records: the user is warned and no report is built.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception e) {
            // Failures while querying or rendering are shown to the user, and the button is
            // re-enabled.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static access code, used for the module and for the rel_codigo lookup; the leading zero is
     * dropped when parsed.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0812500700");
    }

    /**
     * Returns a boxed Long, unlike getModuloAcesso.
     */
    public static Long getModuloConfigurar() {
        return Long.parseLong("0812500701");
    }
}
