/*
 * Prints the materials of the default branch with their unit of measure and material type,
 * optionally limited to chosen types, and previews the result inside the form. The constructor
 * adds a lookup filter over the branch's material types plus an order combo, and registers the
 * form as its print listener. On print, imprimirPressionado assembles the query from both filters
 * and copies every row into a grid model in campos order. It then loads the layout stored under
 * getModuloAcesso() and runs Gerador with the model and two variables, the order label and the
 * selected type codes. The type selection is read once and reused for both the WHERE clause and
 * the report variable.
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

public class RelatorioMateriais extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Combo labels, with "Código" selected at start. The query compares against the literal
     * "Descrição", so renaming a label here means changing that comparison as well.
     */
    private final String[] ordem = new String[]{"Código", "Descrição"};

    /**
     * Given to setModuloConfigurar, distinct from the layout key returned by getModuloAcesso().
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811300301");

    /**
     * Both keys double as the names of the variables passed to the report layout.
     */
    private final String FILTRO_TIPO = "filtroTipo", FILTRO_ORDEM = "ordemRelatorio";
    
    /**
     * Branch, unit, type and material fields. Each entry is read from the result set by label, so
     * it must match an alias in the select exactly.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{
                // campos da unidade de medida
                "codigoUnidadeMedida", "descricaoUnidadeMedida",
                // campos do tipo de material
                "codigoTipoMaterial", "descricaoTipoMaterial",
                // campos do material
                "codigoMaterial", "descricaoMaterial", "valorUnitarioMaterial", "valorUltimaCompraMaterial",
                "dataUltimaCompraMaterial", "quantidadeUltimaCompraMaterial", "pontoReposicaoMaterial", "dataUltimaEntregaMaterial",});

    public RelatorioMateriais() {
        setName("RelatorioMateriais");
        montaBarraDescricao("Relatório de materiais", "Listagem dos materiais cadastrados", "relatorios/rel_material.jpg");

        adicionaRelatorioListener(this);

        // The lookup offers only tipomaterial rows of the default branch, showing code and
        // description. The values later read from it go straight into the tpm_codigo list, so they
        // must be type codes.
        adicionaItemFiltro(FILTRO_TIPO, "Tipo", "tipomaterial", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"tpm_codigo", "tpm_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The default cursor is restored after the try block, whether it finishes or an exception
        // is caught.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder("select a.mat_codigo as codigoMaterial, a.mat_descricao as descricaoMaterial, ");
            buf.append("a.mat_valorunit as valorUnitarioMaterial, a.mat_valorultcompra as valorUltimaCompraMaterial, ");
            buf.append("a.mat_dataultcompra as dataUltimaCompraMaterial, a.mat_qtdeultcompra as quantidadeUltimaCompraMaterial, ");
            buf.append("a.mat_ptoreposicao as pontoReposicaoMaterial, a.mat_dataultentrega as dataUltimaEntregaMaterial, ");
            buf.append("u.unm_codigo as codigoUnidadeMedida, u.unm_descricao as descricaoUnidadeMedida, ");
            buf.append("t.tpm_codigo as codigoTipoMaterial, t.tpm_descricao as descricaoTipoMaterial, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from material a ");
            // Unit and type are left-joined on the material's branch too, so materials without a
            // unit or type are still listed.
            buf.append("left join unidademedida u on a.fil_codigo = u.fil_codigo and a.unm_codigo = u.unm_codigo ");
            buf.append("left join tipomaterial t on a.fil_codigo = t.fil_codigo and a.tpm_codigo = t.tpm_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);

            // A null result means no type was chosen, and the query is then not restricted by
            // type. Codes 3 and 7, for example, add " and a.tpm_codigo in (3, 7)", unquoted.
            String[] tipos = getSelecionadosFiltro(FILTRO_TIPO, 0);
            if (tipos != null) {
                buf.append(" and a.tpm_codigo in (");
                for (int i = 0; i < tipos.length; i++) {
                    buf.append(tipos[i]);
                    if (i < (tipos.length - 1)) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Rows are always grouped by type code first, and the combo only picks the second sort
            // key.
            buf.append(" order by t.tpm_codigo, ");
            // Any label other than "Descrição", including the initial "Código", sorts by material
            // code.
            if (getFiltroCombo(FILTRO_ORDEM).equals("Descrição")) {
                buf.append("a.mat_descricao");
            } else { // default
                buf.append("a.mat_codigo");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Reading the first row before building the model sends an empty result to the warning
            // branch. The do-while then starts from that row.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Model column i holds campos[i], independent of the order of the select
                        // list.
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The builder is reused for the layout lookup, which uses this report's access
                // code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // imprime
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // The print button is re-enabled only when this preview closes, which also
                    // clears panelCentro.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    // The builder is cleared again to rebuild the same comma list for the report.
                    // Codes 3 and 7 give "3, 7", and no selection gives an empty string.
                    buf.delete(0, buf.length());
                    if (tipos != null) {
                        for (int i = 0; i < tipos.length; i++) {
                            buf.append(tipos[i]);
                            if (i < tipos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_TIPO, buf.toString());

                    gerador.executar(rs.getString("rel_xml"), modelo, var);

                    panelCentro.revalidate();
                } else {
                    // Without a stored layout, printing is simply re-enabled and no message is
                    // shown.
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();

            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure is shown with its stack trace, and printing is re-enabled for another
            // attempt.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static, so the layout key can be read without creating the form. The constructor uses it for
     * setModuloAcesso.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811300300");
    }

}
