/*
 * Builds a report of laboratory exams grouped by the interface each exam material is linked to,
 * and shows it as a preview inside the form. The constructor registers four lookup filters and an
 * ordering combo with the base form, and registers the form as its own ImprimirRelatorioListener.
 * imprimirPressionado reads those selections and runs one SQL select over exams and their joined
 * tables, limited to the default branch. It copies the rows into a ModeloGridTable whose columns
 * are the names in campos, loads the layout XML stored under getModuloAcesso, and passes the grid
 * plus a map of the chosen filter values to Gerador. The names in campos tie together the query
 * aliases, the grid columns and the configurator fields.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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

public class RelatorioExamesInterfaces extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys are used to read the filters back in imprimirPressionado and also name the report
     * parameters; the constructor registers the lookup filters with literal strings, so those
     * literals must stay identical to these constants.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_INTERFACE = "filtroInterface";
    private final String FILTRO_METODOLOGIA = "filtroMetodologia";
    private final String FILTRO_SETOR = "filtroSetor";
    /**
     * Index 1 ("Descrição") is compared against the combo value to choose ordering by description;
     * any other value orders by exam code.
     */
    private final String[] ordem = new String[]{"Código", "Descrição"};
    /**
     * Long.parseLong drops the leading zero, so the value kept is 811901131, one above the value
     * returned by getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811901131");

    /**
     * The branch columns from Constantes.CAMPOS_FILIAL come first, followed by the exam-specific
     * names. Every name here must exist as a column alias in the select built by
     * imprimirPressionado, because each one is read by label from the ResultSet. A missing alias
     * makes getObject throw, which ends up in the catch block. Aliases that are selected but not
     * listed here are never copied to the grid.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        // exames
        "codigoExame", "descricaoExame", "sexoExame", "materialPadraoExame", "horaEntradaExame", "horaSaidaExame", "filtroExame",
        "proibidoExame", "diagnosticoExame", "interferenciaExame", "sinonimoExame", "salvaParcialExame", "idadeMaximaExame",
        "idadeMinimaExame", "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame", "quantidadeAmostrasExame",
        "materialPadraoExame", "preaparoExame", "preparoAmostraExame", "inadequadaExame", "codigoMetodologia",
        "ordemExame", "paginaExame", "cbhpmExame", "ambExame",
        // material coleta
        "conservacaoExame", "diasConservacaoExame", "temperaturaInicialExame", "temperaturaFinalExame", "referenciaExame",
        // procedimento
        "procedimentoExame", "solicitarJejumExame",
        "solicitarMedicamentoExame",
        "solicitarDUMExame",
        "codigoMaterialColetado", "solicitarTempoDiureseExame", "instrucaoColetaExame", "marcarExternoExame",
        "descricaoMetodologia", "descricaoMaterialColetado",
        "codigoInterface", "descricaoInterface", "fabricanteInterface",
        "solicitarMaterialMaterialColetado",
        "abreviaturaMaterialColetado",
        "codigoAlternativoInterface", "materialAlternativoInterface", "codigoMetodologiaInterface", "descricaoMetodologiaInterface",
        "codigoSetor", "descricaoSetor", "responsavelSetor", "corSetor"});

    /**
     * Sets up the header and the filters only; no query runs until imprimirPressionado is called.
     */
    public RelatorioExamesInterfaces() {
        setName("RelatorioExamesInterfaces");
        this.montaBarraDescricao("Relatório de exames por interface", "Listagem dos exames relacionados por interfaceamento", "relatorios/rel_exames_interface.jpg");
        adicionaRelatorioListener(this);
        // Each lookup gets the condition "fil_codigo = " plus Variaveis.filialPadrao, the same
        // branch value the report query uses in its where clause, together with the
        // code/description columns it shows.
        adicionaItemFiltro("filtroInterface", "Interface", "interface", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"int_codigo", "int_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro("filtroMaterial", "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro("filtroMetodologia", "Metodologia", "metodologia", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"met_codigo", "met_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro("filtroSetor", "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Registered under FILTRO_ORDEM with the ordem labels; its value also reaches the report
        // as the FILTRO_ORDEM parameter.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // The configure code and the access code are separate values: the access code from
        // getModuloAcesso is also the key used to load the report layout.
        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole report in one pass: query, grid, layout lookup and preview. Every path that
     * does not end in a preview enables the print button here; the preview path leaves that to the
     * generator's close action.
     */
    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The same Statement serves both the data query and the layout query, and is closed
            // once at the end.
            Statement st = Conexao.getStatement();
            // Each alias below matches a name in campos, so the grid can read the column by that
            // name.
            StringBuilder buf = new StringBuilder("select ");
            // EXAMES
            buf.append("a.exa_codigo as codigoExame, ");
            buf.append("a.exa_descricao as descricaoExame, ");
            buf.append("a.exa_sexo as sexoExame, ");
            buf.append("a.exa_horaentrada as horaEntradaExame, ");
            buf.append("a.exa_horasaida as horaSaidaExame, ");
            buf.append("a.exa_filtro as filtroExame, ");
            buf.append("a.exa_proibido as proibidoExame, ");
            buf.append("a.exa_diagnostico as diagnosticoExame, ");
            buf.append("a.exa_interferencia as interferenciaExame, ");
            buf.append("a.exa_sinonimo as sinonimoExame, ");
            buf.append("a.exa_salvaparcial as salvaParcialExame, ");
            buf.append("a.exa_idademax as idadeMaximaExame, ");
            buf.append("a.exa_idademin as idadeMinimaExame, ");
            buf.append("a.exa_idademaxtipo as tipoIdadeMaximaExame, ");
            buf.append("a.exa_idademintipo as tipoIdadeMinimaExame, ");
            buf.append("a.exa_proibidoweb as proibidoWebExame, ");
            buf.append("a.exa_qtdeamostras as quantidadeAmostrasExame, ");
            buf.append("b.emc_default as materialPadraoExame, ");
            buf.append("b.emc_preparo as preaparoExame, ");
            buf.append("b.emc_prepamostra as preparoAmostraExame, ");
            buf.append("b.emc_inadequada as inadequadaExame, ");
            buf.append("b.met_codigo as codigoMetodologia, ");
            buf.append("b.emc_ordem as ordemExame, ");
            buf.append("b.emc_pagina as paginaExame, ");
            buf.append("b.emc_codigocbhpm as cbhpmExame, ");
            buf.append("b.emc_codigoamb as ambExame, ");
            // MATERIAL COLETA
            buf.append("b.emc_conservacao as conservacaoExame, ");
            buf.append("b.emc_diasconserva as diasConservacaoExame, ");
            buf.append("b.emc_temperaturainicial as temperaturaInicialExame, ");
            buf.append("b.emc_temperaturafinal as temperaturaFinalExame, ");
            buf.append("b.emc_referencia as referenciaExame, ");
            // PROCEDIMENTO
            buf.append("b.emc_procedimento as procedimentoExame, ");
            buf.append("b.emc_solicitarjejum as solicitarJejumExame, ");
            buf.append("b.emc_obrigamedicamento as solicitarMedicamentoExame, ");
            buf.append("b.emc_obrigadum as solicitarDUMExame, ");
            buf.append("b.emc_obrigapeso as solicitarPesoExame, ");
            buf.append("b.emc_obrigaaltura as solicitarAlturaExame, ");
            buf.append("b.emc_obrigavolume as solicitarVolumeExame, ");
            buf.append("b.emc_obrigatempodiurese as solicitarTempoDiureseExame, ");
            buf.append("b.emc_instrcoleta as instrucaoColetaExame, ");
            buf.append("b.emc_marcarexterno as marcarExternoExame, ");
            buf.append("d.met_descricao as descricaoMetodologia, ");
            // MATERIAL COLETA
            buf.append("e.mco_codigo as codigoMaterialColetado, ");
            buf.append("e.mco_descricao as descricaoMaterialColetado, ");
            buf.append("e.mco_solicitarmat as solicitarMaterialMaterialColetado, ");
            buf.append("e.mco_abreviatura as abreviaturaMaterialColetado, ");
            // SETOR
            buf.append("f.set_codigo as codigoSetor, ");
            buf.append("g.set_descricao as descricaoSetor, ");
            buf.append("g.set_responsavel as responsavelSetor, ");
            buf.append("g.set_cor as corSetor, ");
            buf.append("g.set_sigla as siglaSetor, ");
            // INTERFACE
            buf.append("h.int_codigo as codigoInterface,");
            buf.append("h.int_descricao as descricaoInterface, ");
            buf.append("h.int_fabricante as fabricanteInterface, ");
            // ALTERNATIVOS INTERFACE
            buf.append("i.emi_alternativo as codigoAlternativoInterface,");
            buf.append("i.emi_material as materialAlternativoInterface,");
            buf.append("i.met_codigo as codigoMetodologiaInterface,");
            buf.append("j.met_descricao as descricaoMetodologiaInterface,");

            // CAMPOS DA FILIAL
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // FROM
            buf.append("from exames a ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The join to examematinterface is an inner join on b's columns. Because of it, only
            // exam/material pairs that have an interface entry appear, and an exam with several
            // interface entries appears once per entry.
            buf.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            buf.append(" join examematinterface i on b.fil_codigo = i.fil_codigo and b.exa_codigo = i.exa_codigo and b.mco_codigo = i.mco_codigo ");
            buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
            buf.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo and b.mco_codigo = e.mco_codigo ");
            // Only the exam's default sector row is joined, so each exam brings at most the sector
            // flagged as ese_default.
            buf.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
            buf.append(" left join setores g on a.fil_codigo = g.fil_codigo and f.set_codigo = g.set_codigo ");
            buf.append(" left join interface h on i.fil_codigo = h.fil_codigo and i.int_codigo = h.int_codigo ");
            buf.append(" left join metodologia j on i.fil_codigo = j.fil_codigo and i.met_codigo = j.met_codigo ");
            // Every condition after this one is added with "and" and so narrows the result within
            // the default branch.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            // When a filter returns null, no condition is added for it. Otherwise its values are
            // joined with ", " into an IN list. For example, materials {"3","7"} produce " and
            // b.mco_codigo in (3, 7) ".
            String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if (materiais != null) {
                buf.append(" and b.mco_codigo in (");
                for (int i = 0; i < materiais.length; i++) {
                    buf.append(materiais[i]);
                    if (i < materiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Filters on the interface table row i, which already limits rows to exams that have
            // an interface.
            String[] interfaces = getSelecionadosFiltro(FILTRO_INTERFACE, 0);
            if (interfaces != null) {
                buf.append(" and i.int_codigo in (");
                for (int i = 0; i < interfaces.length; i++) {
                    buf.append(interfaces[i]);
                    if (i < interfaces.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Filters on the methodology from the exam/material row, not on the interface's own
            // methodology j.
            String[] metodologia = getSelecionadosFiltro(FILTRO_METODOLOGIA, 0);
            if (metodologia != null) {
                buf.append(" and b.met_codigo in (");
                for (int i = 0; i < metodologia.length; i++) {
                    buf.append(metodologia[i]);
                    if (i < metodologia.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Filters on the sector taken from the default-sector join f.
            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                buf.append(" and f.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    buf.append(setor[i]);
                    if (i < setor.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Interface code comes first so that rows stay grouped per interface. For example,
            // with "Descrição" chosen the clause becomes "order by i.int_codigo, a.exa_descricao,
            // b.mco_codigo".
            buf.append(" order by i.int_codigo, ");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.exa_descricao");
            } else {
                buf.append("a.exa_codigo");
            }
            buf.append(", b.mco_codigo");
            // rs.next() is checked before building the grid, so an empty result shows a warning
            // instead of an empty report.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // The grid columns are exactly campos, in the same order as the values put into
                // each row.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    // Each row array is filled by position from campos. Any name containing "tipo"
                    // (case-sensitive) is converted by Tipos.tipoIdade from its string value; all
                    // other names are copied as returned by getObject.
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // os nomes das colunas que tiverem a palavra "tipo" serão tipo de idade
                        o[i] = campos[i].indexOf("tipo") >= 0 ? Tipos.tipoIdade(rs.getString(campos[i])) : rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // The buffer is emptied before each reuse so that no text from the data query
                // leaks into the layout query or the parameter strings.
                buf.delete(0, buf.length());
                // The layout XML is stored under the same code as getModuloAcesso. If no row
                // exists, no preview is shown and the button is enabled again in the else branch.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The printer comes from the local parameter "impressoraRelatorio", and the
                    // preview is placed inside panelCentro at half zoom.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    // definindo os parâmetros do gerador
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // When the generator runs this close action, it clears the preview from
                    // panelCentro and enables printing again. Without it the button would stay in
                    // whatever state it had during the preview.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Each filter parameter is its selected values joined with ", ", or an empty
                    // string when nothing was selected. For example, interfaces {"2","5"} give "2,
                    // 5".
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    buf.delete(0, buf.length());
                    if (materiais != null) {
                        for (int i = 0; i < materiais.length; i++) {
                            buf.append(materiais[i]);
                            if (i < materiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_MATERIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (interfaces != null) {
                        for (int i = 0; i < interfaces.length; i++) {
                            buf.append(interfaces[i]);
                            if (i < interfaces.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_INTERFACE, buf.toString());
                    buf.delete(0, buf.length());
                    if (metodologia != null) {
                        for (int i = 0; i < metodologia.length; i++) {
                            buf.append(metodologia[i]);
                            if (i < metodologia.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_METODOLOGIA, buf.toString());
                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < setor.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SETOR, buf.toString());
                    // rs still points at the layout row here, so rel_xml is read from the second
                    // query's result.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    // Revalidating makes panelCentro lay out the preview component the generator
                    // placed in it.
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // The warning is the only output when the query returns no rows; no layout is
                // loaded.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Only the last ResultSet assigned to rs is closed here, followed by the shared
            // Statement.
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // This runs after the try/catch, so the wait cursor is cleared both after a normal run and
        // after a caught exception.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static so that the value can be read without creating the form. The constructor registers it
     * as the access code, and imprimirPressionado uses it as rel_codigo; after parsing it equals
     * 811901130.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811901130");
    }
    
}
