/*
 * Lists the external laboratories registered for the default branch together with the branch's own
 * data, and shows the result as an in-form print preview. The constructor registers the form as
 * its print listener, adds a code-or-description order combo and gives the configurator the field
 * list. imprimirPressionado then builds and runs the query, fills a grid model column by column
 * from campos, and fetches the layout stored under getModuloAcesso(). Gerador receives the layout,
 * the model and the chosen order.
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

public class RelatorioLabExternos extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Used as the combo key and again as the variable name the report layout reads.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * The initial selection is index 0, "Código".
     */
    private final String[] ordem = new String[]{"Código", "Descrição"};

    /**
     * Handed to setModuloConfigurar, separate from the layout key returned by getModuloAcesso().
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811901401");

    /**
     * Each name must equal a column alias in the select, because the rows are read with getObject
     * by label. The branch names come from Constantes and pair with the filial aliases in the
     * query.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{
                // campos do relatório
                "codigoLabExterno", "descricaoLabExterno", "contatoLabExterno", "foneLabExterno", "emailLabExterno", "siteLabExterno", "protocoloLabExterno"});

    public RelatorioLabExternos() {
        setName("RelatorioLabExternos");
        montaBarraDescricao("Relatório de laboratórios externos", "Listagem dos laboratórios externos cadastrados", "relatorios/rel_p_externo.jpg");

        adicionaRelatorioListener(this);

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor stays on for both queries and report generation, and is reset after the
        // try block on success or on a caught exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder("select a.lae_codigo as codigoLabExterno, a.lae_descricao as descricaoLabExterno, ");
            buf.append("a.lae_protocolo as protocoloLabExterno, a.lae_site as siteLabExterno, ");
            buf.append("a.lae_email as emailLabExterno, a.lae_contato as contatoLabExterno, a.lae_fone as foneLabExterno, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from labexterno a ");
            // The branch, city and bairro joins all match on fil_codigo as well, so the address
            // data comes from the same branch as the laboratory.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            // Restricts the listing to the default branch by appending its value directly to the
            // query text.
            buf.append(Variaveis.filialPadrao);
            buf.append(" order by ");
            // Only the exact label ordem[1] sorts by description, and anything else falls back to
            // laboratory code.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.lae_descricao");
            } else { // default
                buf.append("a.lae_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result skips model creation and shows "Não há dados para imprimir."
            // instead. Otherwise the do-while starts from the row already fetched.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Fills position i with column campos[i], so the model's columns follow
                        // campos rather than the select order.
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The same builder and statement are reused to read the layout registered for this
                // report's access code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());
                // If no layout row exists, the method only re-enables printing.
                if (rs.next()) {
                    // imprime
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears panelCentro and only then re-enables printing.
                    // This is the one path where re-enabling is deferred.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    Map<String, Object> var = new HashMap<String, Object>();
                    // Passes the order label so the layout can show which sort was applied.
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

                    gerador.executar(rs.getString("rel_xml"), modelo, var);

                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();

            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Errors from either query or from Gerador are reported with their stack trace, and
            // the button is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Key under which this report's layout is stored in relatoriosistema. It is also passed to
     * setModuloAcesso in the constructor.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811901400");
    }

}
