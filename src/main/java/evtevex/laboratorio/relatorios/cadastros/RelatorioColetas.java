/*
 * Lists the collection sites (coletas) of the current default branch as a printable report. When
 * the print action fires imprimirPressionado, it builds one SQL query from the optional city
 * filter and the order combo. It copies every result row into a ModeloGridTable whose columns are
 * the static campos labels. It then loads the layout XML from relatoriosistema, keyed by
 * getModuloAcesso(), and hands the layout, the rows and the filter values to a Gerador that
 * previews inside panelCentro. The campos labels must match the query's column aliases, because
 * each cell is read by that name.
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

public class RelatorioColetas extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Combo choices; imprimirPressionado only checks for "Descrição", so any other choice,
     * including the default "Código", sorts by site code.
     */
    private final String ordem[] = {"Código", "Descrição"};
    /**
     * Passed to setModuloConfigurar; Long.parseLong drops the leading zero.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0810500001");
    /**
     * These keys register the filters on the base form and are reused as variable names in the map
     * handed to the report, so renaming one changes what the layout receives.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_CIDADE = "filtroCidade";
    /**
     * Filled once by the static block below and shared by the grid model, the row copy loop and
     * the configurator.
     */
    protected static final String campos[];

    public RelatorioColetas() {
        setName("RelatorioColetas");
        montaBarraDescricao("Relatório de coletas", "Listagem das coletas cadastradas", "relatorios/rel_local_coleta.jpg");
        // The form is its own print listener, so the base form's print action lands in
        // imprimirPressionado.
        adicionaRelatorioListener(this);
        // The city picker lists only cities of the default branch, matching the branch condition
        // the query always applies.
        adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"cid_codigo", "cid_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same code later selects the layout row in relatoriosistema.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is restored after the try/catch, so it resets both on success and on any
        // caught exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.col_codigo as codigoColeta, a.col_descricao as descricaoColeta, a.col_cep as cepColeta, ");
            buf.append("a.col_complemento as complementoColeta, a.col_endereco as enderecoColeta, a.col_fone as foneColeta, ");
            buf.append("e.bai_codigo as codigoBairroColeta, e.bai_descricao as descricaoBairroColeta, f.cid_codigo as codigoCidadeColeta, f.cid_nome as descricaoCidadeColeta, f.cid_uf as estadoCidadeColeta, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // Left joins keep a site that has no city or neighbourhood, leaving those columns
            // null; the branch header data and the branch's own city and neighbourhood come from
            // the site's fil_codigo.
            buf.append("from coletas a "
                    + "left join cidades f on a.fil_codigo = f.fil_codigo and a.cid_codigo = f.cid_codigo "
                    + "left join bairro e on a.fil_codigo = e.fil_codigo and a.bai_codigo = e.bai_codigo "
                    + "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);

            // When this returns null, no city condition is added; for example, c = {"3","7"}
            // appends " and ((a.cid_codigo = 3) or (a.cid_codigo = 7))".
            String c[] = getSelecionadosFiltro(FILTRO_CIDADE, 0);

            if (c != null) {
                // the city conditions are grouped so the "or" does not escape the branch restriction
                buf.append(" and (");

                for (int i = 0; i < c.length; i++) {
                    buf.append("(a.cid_codigo = ");
                    buf.append(c[i]);
                    buf.append(")");
                    if (i < c.length - 1) {
                        buf.append(" or ");
                    }
                }
                buf.append(")");
            }

            buf.append(" order by ");
            if (getFiltroCombo(FILTRO_ORDEM).equals("Descrição")) {
                buf.append("a.col_descricao");
            } else {
                buf.append("a.col_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {

                // Cells are copied in campos order, so grid column i always holds the value
                // aliased campos[i].
                ModeloGridTable modelo = new ModeloGridTable(campos);

                do {
                    Object[] o = new Object[campos.length];

                    for (int i = 0; i < campos.length; i++) {
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The buffer and Statement are reused for the layout query; under JDBC, running it
                // closes the data ResultSet, which is no longer needed once modelo holds the rows.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());

                if (rs.next()) {
                    // The preview opens inside panelCentro at half zoom; the close action empties
                    // the panel and re-enables printing, so on this path the button stays off
                    // until the preview is closed.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    // City codes are joined with ", " for the report, e.g. "3, 7"; with no city
                    // filter the variable is an empty string.
                    buf.delete(0, buf.length());
                    if (c != null) {
                        for (int i = 0; i < c.length; i++) {
                            buf.append(c[i]);
                            if (i < c.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }

                    var.put(FILTRO_CIDADE, buf.toString());

                    gerador.executar(rs.getString("rel_xml"), modelo, var);

                    panelCentro.revalidate();
                } else {
                    // When no layout row exists for this code, printing is re-enabled without any
                    // message.
                    habilitaBotaoImprimir(true);
                }

            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // Closes whichever ResultSet was assigned last.
            rs.close();

            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0810500000");
    }

    static {

        // Built once when the class loads; the branch labels come before the site labels, which
        // fixes the grid's column order.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoColeta",
            "descricaoColeta",
            "cepColeta",
            "complementoColeta",
            "enderecoColeta",
            "foneColeta",
            "codigoCidadeColeta",
            "descricaoCidadeColeta",
            "estadoCidadeColeta",
            "codigoBairroColeta",
            "descricaoBairroColeta"
        });
    }
}
