/*
 * Lists material assets with their sector, material, invoice and serial numbers as a previewed
 * report. The constructor registers four lookup filters (branch, sector, material, material type)
 * and two checkboxes: one for unusable assets and one for inactive materials. When printing is
 * requested, imprimirPressionado turns the selections into IN clauses and flag conditions, and
 * maps each row into a grid line by campos name, converting the two boolean columns to text. It
 * then fetches the report XML stored under getModuloAcesso() and runs a Gerador preview, passing
 * the selections as report variables. The print button is re-enabled on each ending path.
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

public class RelatorioPatrimonio extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filter keys used to register each filter, to read it back and as report variable names, so
     * the same text must appear in all three places.
     */
    private static final String FILTRO_FILIAL = "filtroFilial"; //Nomes dos filtros
    private final String FILTRO_TIPO = "filtroTipo";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_INUTILIZADO = "filtroInutilizado";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_MATERIAL_INATIVO= "filtroMaterialInativo";
//------------------------------------------------------------------------------

    /**
     * Campos que irão ser aparecer no relatório do XML
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoMaterial",
        "descricaoMaterial",
        "codigoSetorPatrimonio",
        "numeroPatrimonio",
        "numeroNotaFiscal",
        "numeroSeriePatrimonio",
        "descricaoSetor",
        "situacaoPatrimonio",
        "materialInativo"
    });

    public RelatorioPatrimonio() {
        super();
        setName("RelatorioPatrimonio");
        montaBarraDescricao("Relatório de Patrimônio", "Listagem dos patrimônios dos materiais", "relatorios/rel_patrimonio.jpg");
        adicionaRelatorioListener(this);
        // The branch lookup has an empty condition, so every branch is offered; the sector,
        // material and type lookups below are limited to the default branch. Column 0, the code,
        // is what getSelecionadosFiltro later returns.
        adicionaItemFiltro(
                FILTRO_FILIAL,
                "Filial",
                "filiais_postocoleta",
                "",
                1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        //filtro de setores
        adicionaItemFiltro(
                FILTRO_SETOR,
                "Setor",
                "setores",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"set_codigo", "set_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        // Material lookup; its selected codes are quoted when placed in the SQL, unlike the other
        // filters.
        adicionaItemFiltro(
                FILTRO_MATERIAL,
                "Material",
                "material",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"mat_codigo", "mat_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        // Material type lookup; its selection is matched against mat.tpm_codigo of the joined
        // material, not against a column of the asset table.
        adicionaItemFiltro(
                FILTRO_TIPO,
                "Tipo",
                "tipomaterial",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"tpm_codigo", "tpm_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});

        // Both checks start unchecked, so by default unusable assets and inactive materials are
        // left out.
        adicionaFiltroCheck(FILTRO_INUTILIZADO, "Mostrar inutilizados", false);
        adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
        // The configuration and access codes come from the static getters at the end of the class;
        // the access code also selects the report XML.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            // The tab characters inside the aliases are only whitespace to SQL.
            buf.append("select a.mat_codigo \t AS codigoMaterial, ");
            buf.append("a.mtp_patrimonio  \t\t AS numeroPatrimonio, ");
            buf.append("a.set_codigo \t\t  \t\t AS codigoSetorPatrimonio, ");
            buf.append("a.mtp_inutilizado \t\t AS situacaoPatrimonio, ");
            buf.append("a.mtp_numeronotafiscal AS numeroNotaFiscal, ");
            buf.append("a.mtp_numeroserie \t\t AS numeroSeriePatrimonio, ");

            buf.append("set.set_descricao \t\t AS descricaoSetor, ");
            buf.append("mat.mat_descricao \t\t AS descricaoMaterial, ");
            buf.append("mat.mat_inativo \t\t\t AS materialInativo, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            //Monta o sql
            buf.append("from materialpatrimonio a ");
            // These are left joins, but when the inactive-material check is off, the condition
            // mat.mat_inativo = false also drops assets that have no matching material, because a
            // null never equals false.
            buf.append("left join setores  set on a.fil_codigo = set.fil_codigo and a.set_codigo = set.set_codigo ");
            buf.append("left join material mat on a.fil_codigo = mat.fil_codigo and a.mat_codigo = mat.mat_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            //Monta o where
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // A null selection means no branch was chosen, so the query falls back to the default
            // branch and always has at least one code; selecting 1 and 3 gives "where a.fil_codigo
            // in (1, 3) ".
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            buf.append("where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append(filiais[i]);
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");

            //Pega os tipos de material
            String[] tipos = getSelecionadosFiltro(FILTRO_TIPO, 0);
            // The type, sector and material conditions are added only when something is selected;
            // null means no restriction for that filter.
            if (tipos != null) {
                buf.append(" and mat.tpm_codigo in (");
                for (int i = 0; i < tipos.length; i++) {
                    buf.append(tipos[i]);
                    if (i < tipos.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            //Pega os setores de material
            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                buf.append(" and a.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    buf.append(setor[i]);
                    if (i < setor.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            //Pega os materiais
            String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            // Two selected material codes X and Y produce " and mat.mat_codigo in ('X', 'Y')".
            if (material != null) {
                buf.append(" and mat.mat_codigo in (");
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

            // An unchecked box restricts the rows to usable assets; a checked box adds no
            // condition, so both kinds are listed.
            if (!getFiltroCheck(FILTRO_INUTILIZADO)) {
                buf.append(" and a.mtp_inutilizado = false ");
            }

            if (!getFiltroCheck(FILTRO_MATERIAL_INATIVO)) {
                buf.append(" and mat.mat_inativo = false ");
            }

            // Rows are ordered only by branch; there is no order combo on this form.
            buf.append("order by a.fil_codigo ");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // next() detects an empty result and moves onto the first row, so the do-while reads
            // that row first.
            if (rs.next()) {
                //Cria o modelo da tabela
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    //Situação e inatividade viram texto; os demais campos vêm direto da consulta
                    for (int i = 0; i < campos.length; i++) {
                        // getBoolean yields false for a SQL null, so an asset with a null flag
                        // also shows as "Utilizado"; true becomes "Inutilizado".
                        if (campos[i].equals("situacaoPatrimonio")) {
                            // The two text branches write at the model's column index from
                            // findColumn, while the last branch writes at position i.
                            o[modelo.findColumn(campos[i])] = !rs.getBoolean(campos[i]) ? "Utilizado" : "Inutilizado";
                        } else if (campos[i].endsWith("materialInativo")){
                            // True becomes "Sim"; false or null becomes "Não", which includes an
                            // asset whose material did not join.
                            o[modelo.findColumn(campos[i])] = rs.getBoolean(campos[i]) ? "Sim" : "Não";
                        } else {
                            // colunaExiste lets a name in campos have no matching query column:
                            // that cell stays null instead of throwing.
                            o[i] = colunaExiste(rs, campos[i]) ? rs.getObject(campos[i]) : null;
                        }
                    }
                    //Adiciona as linhas a tabela
                    modelo.addLine(o);
                } while (rs.next());
                //Pega o relatorio
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                // The new query on the same Statement closes the grid result set, which is safe
                // only because the grid has already been filled.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The printer comes from the local parameter impressoraRelatorio, and the
                    // report opens as a half-zoom preview inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    //Ações ao fechar
                    gerador.setAcaoFechar(new Runnable() {
                        // The close action clears the preview and is what re-enables printing
                        // after a successful preview.
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> var = new HashMap<>();
                    //Adiciona as variaves
                    buf.delete(0, buf.length());
                    if (tipos != null) {
                        for (int i = 0; i < tipos.length; i++) {
                            buf.append(tipos[i]);
                            if (i < tipos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    //Adiciona os visivel ou não de Inutilizados
                    var.put(FILTRO_INUTILIZADO, getFiltroCheck(FILTRO_INUTILIZADO) ? "Sim" : "Não");
                    var.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não");
                    // The selection arrays are passed as they are; filiais is never null at this
                    // point because of the default fallback, but the type, material and sector
                    // arrays may be null.
                    var.put(FILTRO_FILIAL, filiais);
                    var.put(FILTRO_TIPO, tipos);
                    var.put(FILTRO_MATERIAL, material);
                    var.put(FILTRO_SETOR, setor);
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    // With no stored report XML, nothing is shown and only the button is
                    // re-enabled.
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }
            // Closes whichever result set rs last referred to before the Statement is released.
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure is shown to the user with its stack trace, and the button is re-enabled
            // so printing can be retried.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * findColumn returns a 1-based index for a known label and throws for an unknown one, so any
     * exception is read as "column absent".
     */
    private boolean colunaExiste(ResultSet rs, String campo) {
        try {
            return rs.findColumn(campo) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Module access code, also used as the rel_codigo key of this report's XML.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0101300700");
    }

    /**
     * Code passed to setModuloConfigurar to enable this report's configuration.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0101300701");
    }
}
