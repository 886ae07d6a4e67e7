/*
 * Builds and previews a report of the exams linked to support laboratories for the current branch,
 * with an optional billed price per exam for one agreement. The constructor registers the filters
 * on the inherited report frame. Printing then validates them, runs one SQL query that joins each
 * exam with its material, deadline, method, default sector and support-lab link, and copies every
 * row into a ModeloGridTable whose columns follow campos. The support lab's exam code, description
 * and price are computed per row; the grid is optionally re-sorted by value and passed, with a
 * layout read from relatoriosistema, to Gerador for preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioExamesApoiados extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filter keys. FILTRO_ORDEM, FILTRO_APRESENTAR_SOMENTE_PADRAO and FILTRO_APOIO are also used
     * as keys of the variables map handed to the report layout, so renaming them changes what the
     * layout receives.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_APOIO = "filtroApoio";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MOSTRAR_VALORES = "filtroMostrarPreco";
    private final String FILTRO_APRESENTAR_SOMENTE_PADRAO = "filtroApresentarSomentePadrao";
    /**
     * Combo labels compared by text during printing: index 1 orders the SQL by description, index
     * 2 triggers the in-memory value sort (only with prices computed), and anything else orders by
     * exam code.
     */
    private final String[] ordem = {"Código", "Descrição", "Valor convênio"};
    /**
     * Access code for the configure action. getModuloAcesso returns a separate code, used both as
     * the module access and as rel_codigo when loading the report layout.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0811901141");
    /**
     * Grid column names, also given to the configurator. Apart from the computed columns, the
     * print loop reads every name with rs.getObject, so each entry, including those from
     * Constantes.CAMPOS_FILIAL, must match an alias produced by the select.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{
                //exames
                "codigoExame", "descricaoExame", "sexoExame", "materialPadraoExame",
                "horaEntradaExame", "horaSaidaExame", "filtroExame", "proibidoExame",
                "diagnosticoExame", "interferenciaExame", "sinonimoExame",
                "salvaParcialExame", "idadeMaximaExame", "idadeMinimaExame",
                "tipoIdadeMaximaExame", "tipoIdadeMinimaExame", "proibidoWebExame",
                "quantidadeAmostrasExame",
                //examematcoleta
                "materialPadraoExame", "preaparoExame", "preparoAmostraExame",
                "inadequadaExame", "codigoPrazoEntrega",
                "codigoMetodologia", "ordemExame", "paginaExame", "cbhpmExame",
                "ambExame", "conservacaoExame", "diasConservacaoExame",
                "temperaturaInicialExame", "temperaturaFinalExame", "referenciaExame",
                "procedimentoExame", "solicitarJejumExame", "solicitarMedicamentoExame",
                "solicitarDUMExame", "solicitarTempoDiureseExame", "instrucaoColetaExame",
                "marcarExternoExame",
                //prazo entrega
                "descricaoPrazoEntrega", "rotinaPrazoEntrega", "diasPrazoEntrega",
                "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega",
                //metodologia
                "descricaoMetodologia",
                //materialcoleta
                "codigoMaterialColetado", "descricaoMaterialColetado",
                "solicitarMaterialMaterialColetado", "abreviaturaMaterialColetado",
                //setor
                "codigoSetor", "descricaoSetor", "responsavelSetor", "corSetor", "siglaSetor",
                //usuario setor
                "codigoUsuario", "nomeUsuario",
                //laboratorio de apoio
                "codigoExameLaboratorioApoio", "descricaoExameLaboratorioApoio",
                "codigoApoio", "descricaoApoio", "protocoloApoio",
                "bloqueadoLaboratorioApoio", "diasPrazoLaboratorioApoio", "valorExameLaboratorioApoio",
                //convenios
                "valorFaturamentoConvenio"
            });
    /**
     * Set only by imprimirPressionado(Integer). When not null it lets printing run without a
     * support lab picked in the filter, and closing the preview then also hides the enclosing
     * container.
     */
    private Integer codigoLabExterno = null;

    public RelatorioExamesApoiados() {
        setName("RelatorioExamesApoiados");
        montaBarraDescricao("Relatório de exames para apoio", "Listagem dos exames configurados para apoio", "relatorios/rel_exames_apoio.jpg");
        adicionaRelatorioListener(this);
        // Support lab lookup, limited to the current branch. Its selections are read back with
        // getSelecionadosFiltro(FILTRO_APOIO, 0) and written unquoted into the SQL in-list.
        adicionaItemFiltro(FILTRO_APOIO, "Apoio", "labexterno",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"lae_codigo", "lae_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Agreement lookup for the current branch. When prices are computed, its first selected
        // value is passed through Integer.parseInt, so the value read at index 0 must be numeric.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"},
                new int[]{70, 0});
        // Starts at index 0, "Código", so the default report is ordered by lab code and then exam
        // code.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCheck(FILTRO_MOSTRAR_VALORES, "Calcular preço cobrado", false);
        adicionaFiltroCheck(FILTRO_APRESENTAR_SOMENTE_PADRAO, "Apresentar somente padrão", false);
        // Configure rights use ACESSO_CONFIGURAR, while the module access and the layout lookup
        // both use getModuloAcesso().
        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Entry point for opening the report for a single support lab. It hides the filter card and
     * the configure button and makes the close button also hide the container three levels up. It
     * then runs the normal print path, which accepts the stored code in place of a filter
     * selection.
     */
    public void imprimirPressionado(Integer codigoLabExterno) {
        this.codigoLabExterno = codigoLabExterno;
        panelCard.setVisible(false);
        buttonConfigurar.setVisible(false);
        buttonFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                // Relies on this frame sitting exactly three containers deep inside the component
                // that must be hidden.
                getParent().getParent().getParent().setVisible(false);
            }
        });
        imprimirPressionado();
    }

    /**
     * Validates the filters, builds and runs the query, fills the grid and opens the preview. Each
     * early return re-enables the print button because no preview will do it later.
     */
    public void imprimirPressionado() {
        //Laboratorio de apoio não foi selecionado nem informado
        if ((getSelecionadosFiltro(FILTRO_APOIO, 0) == null
                || getSelecionadosFiltro(FILTRO_APOIO, 0).length == 0)
                && codigoLabExterno == null) {
            Funcoes.mensagem(this, "Um laboratório de apoio deve ser selecionado", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        //convenio não selecionado e o check de preço calculado está marcado
        if ((getSelecionadosFiltro(FILTRO_CONVENIO, 0) == null
                || getSelecionadosFiltro(FILTRO_CONVENIO, 0).length == 0)
                && getFiltroCheck(FILTRO_MOSTRAR_VALORES)) {
            Funcoes.mensagem(this, "Um convênio deve ser selecionado para calcular os valores de cobrança", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        //existe mais de uma seleção de convênio
        if (((getSelecionadosFiltro(FILTRO_CONVENIO, 0) != null
                && getSelecionadosFiltro(FILTRO_CONVENIO, 0).length > 1)) && getFiltroCheck(FILTRO_MOSTRAR_VALORES)) {
            Funcoes.mensagem(this, "Apenas um convênio pode ser selecionado para calcular os valores de cobrança", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        // The wait cursor is reset at the end of the method, after both the normal path and a
        // caught exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Two statements are used because st's result set is still being read while each row's
            // price lookup runs a query through st2. Re-executing st would close that open result
            // set.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.exa_codigo as codigoExame, ");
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
            // examematcoleta gives one row per exam-material pair, so an exam with several
            // materials appears once per material.
            buf.append("b.emc_default as materialPadraoExame, ");
            buf.append("b.emc_preparo as preaparoExame, ");
            buf.append("b.emc_prepamostra as preparoAmostraExame, ");
            buf.append("b.emc_inadequada as inadequadaExame, ");
            buf.append("b.prz_codigo as codigoPrazoEntrega, ");
            buf.append("b.met_codigo as codigoMetodologia, ");
            buf.append("b.emc_ordem as ordemExame, ");
            buf.append("b.emc_pagina as paginaExame, ");
            buf.append("b.emc_codigocbhpm as cbhpmExame, ");
            buf.append("b.emc_codigoamb as ambExame, ");
            buf.append("b.emc_conservacao as conservacaoExame, ");
            buf.append("b.emc_diasconserva as diasConservacaoExame, ");
            buf.append("b.emc_temperaturainicial as temperaturaInicialExame, ");
            buf.append("b.emc_temperaturafinal as temperaturaFinalExame, ");
            buf.append("b.emc_referencia as referenciaExame, ");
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
            //prazo entrega
            buf.append("c.prz_descricao as descricaoPrazoEntrega, ");
            buf.append("c.prz_prazo as rotinaPrazoEntrega, ");
            buf.append("c.prz_dias as diasPrazoEntrega, ");
            buf.append("c.prz_horaentrada as horaEntradaPrazoEntrega, ");
            buf.append("c.prz_horasaida as horaSaidaPrazoEntrega, ");
            //metodologia
            buf.append("d.met_descricao as descricaoMetodologia, ");
            //matcoleta
            buf.append("e.mco_codigo as codigoMaterialColetado, ");
            buf.append("e.mco_descricao as descricaoMaterialColetado, ");
            buf.append("e.mco_solicitarmat as solicitarMaterialMaterialColetado, ");
            buf.append("e.mco_abreviatura as abreviaturaMaterialColetado, ");
            //setor
            buf.append("f.set_codigo as codigoSetor, ");
            buf.append("g.set_descricao as descricaoSetor, ");
            buf.append("g.set_responsavel as responsavelSetor, ");
            buf.append("g.set_cor as corSetor, ");
            buf.append("g.set_sigla as siglaSetor, ");
            //usuario setor
            buf.append("h.usr_codigo as codigoUsuario, ");
            buf.append("h.usr_nome as nomeUsuario, ");
            //laboratorio de apoio
            buf.append("j.lae_codigo as codigoApoio, ");
            buf.append("j.lae_descricao as descricaoApoio, ");
            buf.append("j.lae_protocolo as protocoloApoio, ");
            // codigoExameLaboratorioApoio carries the raw ele_xmllabexterno text and
            // descricaoExameLaboratorioApoio is an empty placeholder. The loop replaces both with
            // values parsed through the lab's protocol.
            buf.append("k.ele_xmllabexterno as codigoExameLaboratorioApoio, '' as descricaoExameLaboratorioApoio, ");
            buf.append("k.ele_diasprazo as diasPrazoLaboratorioApoio, k.ele_valorexame as valorExameLaboratorioApoio, ");
            buf.append("k.ele_bloqueado as bloqueadoLaboratorioApoio, ");
            //convenio
            buf.append("0 as valorFaturamentoConvenio, ");
            //filial
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // The filial, city and neighbourhood joins supply the aliases listed in
            // Constantes.CAMPOS_FILIAL for the report header.
            buf.append("from exames a ");
            //filial
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
            //prazo
            buf.append(" left join prazoentrega c on a.fil_codigo = c.fil_codigo and b.prz_codigo = c.prz_codigo ");
            //metodo
            buf.append(" left join metodologia d on a.fil_codigo = d.fil_codigo and b.met_codigo = d.met_codigo ");
            //matcoleta
            buf.append(" left join materialcoleta e on a.fil_codigo = e.fil_codigo  and b.mco_codigo = e.mco_codigo ");
            //setor padrão do exame
            buf.append(" left join examesetor f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and f.ese_default = true");
            //setor
            buf.append(" left join setores g on a.fil_codigo = g.fil_codigo  and f.set_codigo = g.set_codigo ");
            buf.append(" left join usuario h on g.usr_codigo = h.usr_codigo ");
            //exames lab externo
            buf.append(" left join examematcoletalabexterno k on b.fil_codigo = k.fil_codigo and b.exa_codigo = k.exa_codigo and b.mco_codigo = k.mco_codigo ");
            //labexterno
            buf.append(" left join labexterno j on b.fil_codigo = j.fil_codigo and k.lae_codigo = j.lae_codigo ");
            // Because the conditions below test k columns, exams with no support-lab link are
            // excluded.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            // Example: apoios {"3", "7"} appends " and k.lae_codigo in (3, 7) ". The single-lab
            // code is used only when the filter returned null and the code is positive.
            String[] apoios = getSelecionadosFiltro(FILTRO_APOIO, 0);
            if (apoios != null) {
                buf.append(" and k.lae_codigo in (");
                for (int i = 0; i < apoios.length; i++) {
                    buf.append(apoios[i]);
                    if (i < apoios.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            } else if (codigoLabExterno != null && codigoLabExterno > 0) {
                buf.append(" and k.lae_codigo = ").append(codigoLabExterno);
            }
            if (getFiltroCheck(FILTRO_APRESENTAR_SOMENTE_PADRAO)) {
                // ele_padrao is used directly as a boolean predicate, keeping only the links
                // flagged as default.
                buf.append(" and k.ele_padrao ");
            }
            // Sorting by lab first groups the rows per support lab. The exam key comes next, and
            // material last, so several materials of one exam stay together.
            buf.append(" order by k.lae_codigo, ");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.exa_descricao");
            } else {
                buf.append("a.exa_codigo");
            }
            buf.append(", b.mco_codigo");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() detects an empty result. The do-while then processes that already
            // fetched row before advancing.
            if (rs.next()) {
                // The extra "ordenacao" column holds the value sort key. It stays null unless the
                // value sort runs.
                String[] campos2 = ArraysUtil.concatenar(campos, new String[]{"ordenacao"});
                final ModeloGridTable modelo = new ModeloGridTable(campos2);
                do {
                    Object[] o = new Object[campos2.length];
                    for (int i = 0; i < campos2.length; i++) {
                        if (campos2[i].equals("ordenacao")) {
                            continue;
                        }
                        // An unrecognised protocol (getProtocolo returning null) leaves the code
                        // empty; otherwise the code is parsed from the stored text for this lab.
                        if (campos2[i].equalsIgnoreCase("codigoExameLaboratorioApoio")) {
                            String xml = rs.getString("codigoExameLaboratorioApoio");
                            o[i] = "";
                            Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloApoio"));
                            if (p != null) {
                                o[i] = FabricaConfigurador.getCodigoIdentExameLabExternoSelecionado(p, rs.getString("codigoApoio"), xml);
                            }
                        } else if (campos2[i].equalsIgnoreCase("descricaoExameLaboratorioApoio")) {
                            String xml = rs.getString("codigoExameLaboratorioApoio");
                            o[i] = "";
                            Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloApoio"));
                            if (p != null) {
                                o[i] = FabricaConfigurador.getDescricaoExameSelecionado(p, rs.getString("codigoApoio"), xml);
                            }
                        } else if (campos2[i].equalsIgnoreCase("valorFaturamentoConvenio") && getFiltroCheck(FILTRO_MOSTRAR_VALORES)) {
                            // Validation guarantees exactly one agreement here, because this
                            // branch runs only with the price checkbox ticked.
                            String convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0)[0];
                            DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("codigoMaterialColetado"));
                            DadosExames exame = ExameUtil.getDadosExame(Variaveis.filialPadrao, rs.getString("codigoExame"), material, st2);
                            DadosConvenios conv = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(convenio));
                            // The exam data is rebuilt per row from the branch, exam code and
                            // material, and the method code parsed from exame.getCodMetodo() must
                            // be numeric or the row raises an exception.
                            int preco = ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, exame, material, conv, true, false, true, null, null,
                                    Integer.valueOf(Integer.parseInt(exame.getCodMetodo())), Integer.valueOf(1));
                            // Results 1, 6, 7 and 8 show 0 in the report. Any other result takes
                            // exame.getValor().
                            if (preco == 1 || preco == 6 || preco == 7 || preco == 8) {
                                o[i] = 0;
                            } else {
                                o[i] = exame.getValor();
                            }
                        } else {
                            // campos com "tipo" no nome são convertidos pelo tipo de idade
                            o[i] = campos2[i].indexOf("tipo") >= 0 ? Tipos.tipoIdade(rs.getString(campos2[i])) : rs.getObject(campos2[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // The value order is applied only with computed prices. Otherwise the SQL ordering
                // stays, which for "Valor convênio" falls back to exam code.
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2]) && getFiltroCheck(FILTRO_MOSTRAR_VALORES)) {
                    int colunaOrdem = ArraysUtil.indice(campos2, "ordenacao");
                    int colunaLabExterno = ArraysUtil.indice(campos2, "codigoApoio");
                    int colunaValor = ArraysUtil.indice(campos2, "valorFaturamentoConvenio");
                    if (colunaOrdem > -1 && colunaLabExterno > -1 && colunaValor > -1) {
                        //ordenar pelo valor
                        for (int i = 0; i < modelo.getRowCount(); i++) {
                            //adicionar um zero a frente de no maximo 3 caracteres (codigo do laboratorio externo) e um zero ou mais a frente de no maximo 10 caracteres (valor)
                            String s = Funcoes.preencheZero(modelo.getValueAt(i, colunaLabExterno).toString(), 3)
                                    + Funcoes.preencheZero((modelo.getValueAt(i, colunaValor) == null ? "0"
                                            : modelo.getValueAt(i, colunaValor).toString().replaceAll(",", "").replaceAll("[.]", "")), 10);
                            // Example: lab 5 with value 123,45 gives "005" + "0000012345" =
                            // "0050000012345". Because both "," and "." are stripped, the text
                            // sorts like the number within each lab group.
                            modelo.setValueAt(s, i, colunaOrdem);
                        }
                    }
                    // Sorts the grid rows by the text key built above, so rows stay grouped by lab
                    // and rise in value within each lab.
                    modelo.ordenarColuna(colunaOrdem);
                }
                // The builder is reused for the layout query. The layout row is keyed by the same
                // code returned by getModuloAcesso().
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The preview is rendered inside panelCentro at half zoom, using the printer
                    // named in the local parameters.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5F);
                    // On closing the preview the panel is cleared and printing re-enabled. In
                    // single-lab mode the enclosing container is hidden as well.
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                            if (codigoLabExterno != null) {
                                getParent().getParent().getParent().setVisible(false);
                            }
                        }
                    });
                    // Values shown in the layout's header: the chosen order, "Sim"/"Não" for
                    // default-only, and the selected lab codes joined with ", ".
                    Map<String, Object> var = new HashMap<java.lang.String, java.lang.Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_APRESENTAR_SOMENTE_PADRAO, getFiltroCheck(FILTRO_APRESENTAR_SOMENTE_PADRAO) ? "Sim" : "Não");
                    buf.delete(0, buf.length());
                    // In single-lab mode apoios is null, so the lab entry becomes an empty string.
                    if (apoios != null) {
                        for (int i = 0; i < apoios.length; i++) {
                            buf.append(apoios[i]);
                            if (i < apoios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_APOIO, buf.toString());
                    // Decimal places and rounding for prices come from the general parameters, so
                    // the price column follows the exam price settings.
                    Relatorio rel = new Relatorio(modelo, var, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    gerador.executar(rel);
                    panelCentro.revalidate();
                }
            } else {
                // No matching rows, so the user is warned and printing re-enabled without building
                // a report.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st, st2);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static so the code is available without an instance. It serves both as the module access and
     * as the rel_codigo of the report layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0811901140");
    }
}
