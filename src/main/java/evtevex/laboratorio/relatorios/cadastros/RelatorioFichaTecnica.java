/*
 * Lists each material's technical-sheet lines from fichatecnicamaterial. Each line carries data on
 * the parent material, the child material and their units and types, plus branch data, and is
 * shown in a Gerador preview. The constructor registers branch and material lookups and an
 * inactive-material checkbox. imprimirPressionado refuses to run without a selected material,
 * builds SQL from the selections and fills a ModeloGridTable laid out by camposRelatorio. It then
 * loads the layout XML stored under the access code and passes the filter values as report
 * variables. The print button is re-enabled on the early exit, on missing data, on error and by
 * the preview's close action.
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

public class RelatorioFichaTecnica extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys name the filters and are also the variable names in the map passed to the report
     * layout.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";

    /**
     * Each group lists column names that must match SQL aliases in the query, since rows are read
     * from the ResultSet by these names.
     */
    public static final String[] camposUnidadeMedida = new String[]{"codigoUnidadeMedida", "descricaoUnidadeMedida"};
    public static final String[] camposTipoMaterial = new String[]{"codigoTipoMaterial", "descricaoTipoMaterial"};
    public static final String[] camposUnidadeMedidaFilho = new String[]{"codigoUnidadeMedidaFilho", "descricaoUnidadeMedidaFilho"};
    public static final String[] camposTipoMaterialFilho = new String[]{"codigoTipoMaterialFilho", "descricaoTipoMaterialFilho"};
    public static final String[] camposFichaTecnicaMaterial = new String[]{"codigoMaterialFilho", "quantidadeFichaTecnica"};
    /**
     * Parent-material fields; materialInativo is turned into text rather than copied raw when rows
     * are read.
     */
    public static final String[] camposMaterial = new String[]{"codigoMaterial",
        "descricaoMaterial", "valorUnitarioMaterial", "materialInativo", "valorUltimaCompraMaterial", "dataUltimaCompraMaterial", "quantidadeUltimaCompraMaterial", "pontoReposicaoMaterial", "dataUltimaEntregaMaterial"};
    public static final String[] camposMaterialFilho = new String[]{"descricaoMaterialFilho",
        "valorUnitarioMaterialFilho", "valorUltimaCompraMaterialFilho", "dataUltimaCompraMaterialFilho", "quantidadeUltimaCompraMaterialFilho", "pontoReposicaoMaterialFilho", "dataUltimaEntregaMaterialFilho"};

    /**
     * The nesting fixes the model's column order: branch, parent material, sheet line, parent
     * type, parent unit, child material, child unit, child type. Reordering this changes the
     * column layout the report receives.
     */
    public static final String[] camposRelatorio = ArraysUtil.concatenar(
        ArraysUtil.concatenar(
            ArraysUtil.concatenar(
                ArraysUtil.concatenar(
                    ArraysUtil.concatenar(
                        ArraysUtil.concatenar(
                            ArraysUtil.concatenar(
                                Constantes.CAMPOS_FILIAL,
                                camposMaterial),
                            camposFichaTecnicaMaterial),
                        camposTipoMaterial),
                    camposUnidadeMedida),
                camposMaterialFilho),
            camposUnidadeMedidaFilho),
        camposTipoMaterialFilho);

    public RelatorioFichaTecnica() {
        super();

        setName("RelatorioFichaTecnica");
        montaBarraDescricao("Relatório de Ficha Técnica", "Listagem da ficha ténica de materiais", "relatorios/rel_cad_materiais_ficha_tecnica.jpg");
        adicionaRelatorioListener(this);
        // Branch lookup over filiais_postocoleta with no restriction; selected values are later
        // spliced into the SQL unquoted.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Only materials of the default branch that have mat_fichatecnica = true can be picked.
        // Their codes are later quoted in the SQL.
        adicionaItemFiltro(FILTRO_MATERIAL, "Material", "material", "fil_codigo = " + Variaveis.filialPadrao + " and mat_fichatecnica = true ", 1, new String[]{"mat_codigo", "mat_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70,0});
        // Starts unchecked, so by default inactive parent materials are left out.
        adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);

        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(camposRelatorio);
    }

    @Override
    public void imprimirPressionado() {
        Statement st = Conexao.getStatement();
        // The material selection is read first because the report is not built without at least
        // one material.
        String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);

        // A null or empty selection falls through to the warning at the end of the method.
        if (material != null && material.length != 0) {
            try {
                StringBuilder buf = new StringBuilder();

                buf.append(" select a.mat_codigo \t\t   \tas codigoMaterial, ").
                    append("        a.mat_codigofilho \tas codigoMaterialFilho, ").
                    append("        a.fch_quantidade \t  as quantidadeFichaTecnica, ").
                    append("        matf.mat_descricao\tas descricaoMaterialFilho, ").
                    append("        matf.mat_valorunit\tas valorUnitarioMaterialFilho, ").
                    append("\t\tmatf.mat_valorultcompra as valorUltimaCompraMaterialFilho, ").
                    append("\t\tmatf.mat_dataultcompra\tas dataUltimaCompraMaterialFilho, ").
                    append("\t\tmatf.mat_qtdeultcompra\tas quantidadeUltimaCompraMaterialFilho, ").
                    append("\t\tmatf.mat_ptoreposicao\t  as pontoReposicaoMaterialFilho, ").
                    append("\t\tmatf.mat_dataultentrega\tas dataUltimaEntregaMaterialFilho, ").
                    append("        mat.mat_descricao \tas descricaoMaterial, ").
                    append("        mat.mat_valorunit\t\tas valorUnitarioMaterial, ").
                    append("\t\tmat.mat_valorultcompra \tas valorUltimaCompraMaterial, ").
                    append("\t\tmat.mat_dataultcompra\t  as dataUltimaCompraMaterial, ").
                    append("\t\tmat.mat_qtdeultcompra\t  as quantidadeUltimaCompraMaterial, ").
                    append("\t\tmat.mat_ptoreposicao\t  as pontoReposicaoMaterial, ").
                    append("\t\tmat.mat_dataultentrega\tas dataUltimaEntregaMaterial, ").
                    append("    mat.mat_inativo \t\t\t\tas materialInativo, ").
                    append("\t\tunm.unm_codigo\t\t\t\t\tas codigoUnidadeMedida, ").
                    append("\t\tunm.unm_descricao\t\t\t\tas descricaoUnidadeMedida, ").
                    append("\t\ttpm.tpm_codigo\t\t\t\t\tas codigoTipoMaterial, ").
                    append("\t\ttpm.tpm_descricao\t\t\t\tas descricaoTipoMaterial, ").
                    append("\t\tunmf.unm_codigo\t\t\t\t\tas codigoUnidadeMedidaFilho, ").
                    append("\t\tunmf.unm_descricao\t\t\tas descricaoUnidadeMedidaFilho, ").
                    append("\t\ttpmf.tpm_codigo\t\t\t\t\tas codigoTipoMaterialFilho, ").
                    append("\t\ttpmf.tpm_descricao\t\t\tas descricaoTipoMaterialFilho, ").
                    append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ").
                    append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial, ").
                    append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ").
                    append("   from fichatecnicamaterial a ").
                    append("   left join material mat on (a.fil_codigo = mat.fil_codigo and a.mat_codigo = mat.mat_codigo) ").
                    append("   left join material matf on (a.fil_codigo = matf.fil_codigo and a.mat_codigofilho = matf.mat_codigo) ").
                    append("   left join unidademedida unm on (mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo) ").
                    append("   left join tipomaterial tpm on (mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo) ").
                    append("   left join unidademedida unmf on (matf.fil_codigo = unmf.fil_codigo and matf.unm_codigo = unmf.unm_codigo) ").
                    append("   left join tipomaterial tpmf on (matf.fil_codigo = tpmf.fil_codigo and matf.tpm_codigo = tpmf.tpm_codigo) ").
                    append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ").
                    append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ").
                    append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ").
                    append("  where a.fil_codigo ");
                // With no branch selected, the query falls back to "= filialPadrao". Selecting
                // branches 1 and 3 instead yields "in (1, 3)".
                String[] filial = getSelecionadosFiltro(FILTRO_FILIAL, 0);
                if (filial != null && filial.length != 0) {
                    buf.append(" in (");
                    for (int i = 0; i < filial.length; i++) {
                        buf.append(filial[i]);
                        if (i < filial.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(")");
                } else {
                    buf.append(" = ").append(Variaveis.filialPadrao);
                }

                // Codes are quoted, so selections A and B give "and a.mat_codigo in ('A', 'B')".
                if (material != null) {
                    buf.append(" and a.mat_codigo in (");
                    for (int i = 0; i < material.length; i++) {
                        buf.append("'");
                        buf.append(material[i]);
                        buf.append("'");
                        if (i < material.length - 1) {
                            buf.append(", ");
                        }
                    }

                    buf.append(")");
                }

                // When unchecked, the condition on the joined parent row also excludes lines whose
                // parent has no match, because a comparison with null is not true.
                if (!getFiltroCheck(FILTRO_MATERIAL_INATIVO)) {
                    buf.append(" and mat.mat_inativo = false ");
                }

                // Sorting by branch and then parent keeps each material's child lines together in
                // the report.
                buf.append(" order by a.fil_codigo, a.mat_codigo ");

                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);

                    do {
                        Object[] o = new Object[camposRelatorio.length];

                        for (int i = 0; i < camposRelatorio.length; i++) {
                            // getBoolean yields false for SQL NULL, so a missing flag prints as
                            // "Não".
                            if (camposRelatorio[i].equalsIgnoreCase("materialInativo")) {
                                // The value is stored at the index the model reports for that
                                // column name.
                                o[modelo.findColumn(camposRelatorio[i])] = rs.getBoolean(camposRelatorio[i]) ? "Sim" : "Não";
                            } else {
                                o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                            }
                        }

                        modelo.addLine(o);
                    } while (rs.next());

                    buf.delete(0, buf.length());
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());
                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai(panelCentro);
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(1.0f);
                        // On close, the preview area is cleared and printing is allowed again.
                        gerador.setAcaoFechar(new Runnable() {
                            @Override
                            public void run() {
                                RelatorioFichaTecnica.this.panelCentro.removeAll();
                                RelatorioFichaTecnica.this.panelCentro.repaint();
                                RelatorioFichaTecnica.this.habilitaBotaoImprimir(true);
                            }
                        });
                        Map<String, Object> var = new HashMap<>();
                        // The buffer is reused to join the branch selection with commas for
                        // display. An empty result means no branch was selected, so the variable
                        // shows filialPadrao, the same fallback the SQL used.
                        buf.delete(0, buf.length());
                        if (filial != null) {
                            for (int i = 0; i < filial.length; i++) {
                                buf.append(filial[i]);
                                if (i < filial.length - 1) {
                                    buf.append(", ");
                                }
                            }
                        }
                        var.put(FILTRO_FILIAL, buf.toString().isEmpty() ? Variaveis.filialPadrao : buf.toString());
                        buf.delete(0, buf.length());
                        if (material != null) {
                            for (int i = 0; i < material.length; i++) {
                                buf.append(material[i]);
                                if (i < material.length - 1) {
                                    buf.append(", ");
                                }
                            }
                        }
                        // The material list is joined without quotes, for display only.
                        var.put(FILTRO_MATERIAL, buf.toString());
                        // The checkbox state reaches the layout as " Sim " or " Não ", spaces
                        // included.
                        var.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? " Sim " : " Não ");
                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        panelCentro.revalidate();
                    } else {
                        habilitaBotaoImprimir(true);
                    }
                } else {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }

            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                habilitaBotaoImprimir(true);
            } finally {
                // Closes the Statement whether the query succeeded, found nothing or threw.
                Conexao.fecharStatement(st);
            }
            setCursor(Cursor.getDefaultCursor());
        } else {
            // Reached when no material is selected; the warning is shown and the print button is
            // re-enabled.
            Funcoes.mensagem(this, "Um material deve ser selecionado para o relatório", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
        }
    }

    /**
     * Serves as the access permission and as rel_codigo for loading the layout XML.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811300400");
    }

    /**
     * Configuration module code registered in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0811300401");
    }
}
