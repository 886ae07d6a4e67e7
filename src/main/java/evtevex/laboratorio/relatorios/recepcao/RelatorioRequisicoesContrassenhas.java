/*
 * Builds a Swing report screen that lists laboratory requisitions with their patient, doctor,
 * exam, sector and billing data, and shows it as a printable preview. The constructor registers
 * the filter widgets. When printing is requested, imprimirPressionado reads every filter, asks
 * getSelect for one SQL string, copies each result row into a ModeloGridTable by the column names
 * in campos, loads the layout XML from relatoriosistema and hands layout, rows and filter texts to
 * Gerador. The label arrays ordem, situacao and situacaoPago both fill the combos and are matched
 * again by text in getSelect, so each position there has a fixed meaning in the query.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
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
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * A report screen that plugs into FrmRelPadrao: the inherited helpers register and read filters,
 * and this class is its own print listener, so the base screen calls imprimirPressionado with the
 * filters already filled.
 */
public class RelatorioRequisicoesContrassenhas extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Order combo labels; getSelect picks the ORDER BY clause by comparing the chosen text with
     * each position, so renaming or reordering an entry changes which sort is applied; index 0 is
     * the default selection.
     */
    private static final String[] ordem = {"Código", "Data + Hora", "Nome Paciente", "Convênio", "Médico", "Estação",
        "Usuário"};
    /**
     * Payment situation labels; index 0 adds no payment condition, while indexes 1 to 3 become
     * comparisons between req_totpago and req_total in getSelect.
     */
    private static final String[] situacaoPago = {"Todas", "Em aberto", "Pago parcial", "Pago Total"};

    /**
     * Exam situation labels produced by Tipos at construction time; index 0 selects exams whose
     * situation is empty, a single space or null, and indexes 1 to 10 are translated in getSelect
     * back to the single letters in this same order, so both places must keep the same letter
     * order.
     */
    private final String[] situacao = {Tipos.tipoSituacaoExame("Sem resultado"), Tipos.tipoSituacaoExame("T"),
        Tipos.tipoSituacaoExame("F"), Tipos.tipoSituacaoExame("R"), Tipos.tipoSituacaoExame("L"),
        Tipos.tipoSituacaoExame("C"), Tipos.tipoSituacaoExame("O"), Tipos.tipoSituacaoExame("I"),
        Tipos.tipoSituacaoExame("E"), Tipos.tipoSituacaoExame("A"), Tipos.tipoSituacaoExame("P")};

    /**
     * Each key names a filter widget in the base screen and is also the parameter name handed to
     * the report generator, so the layout XML can refer to the same names.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_ESTACAO = "filtroEstacao";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_DESTINO = "filtroDestino";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_MEDICO = "filtroMedico";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_SITUACAO_CADASTRO = "filtroSituacaoRequisicao";
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    private static final String FILTRO_DEVE_GUIA = "deveGuia";
    private static final String FILTRO_INTERVALO_HORA = "intervaloHora";
    private static final String FILTRO_SITUACAO_PAGO = "filtroSituacaoPago";
    private static final String FILTRO_VIP = "filtroVIP";
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_TODOS_EXAMES_MESMA_SITUACAO = "filtroTodosExamesMesmaSituacao";
    /**
     * Modes for formataString: numeric codes are joined as typed, alphanumeric codes are each
     * escaped through StringUtil.textoDBEscape before joining.
     */
    private static final String NUMERICO = "numerico";
    private static final String ALFANUMERICO = "alfanumerico";

    /**
     * Column names of the grid model and of the configurator; imprimirPressionado reads every row
     * by these names with rs.getObject, so each entry, including those from
     * Constantes.CAMPOS_FILIAL, must exist as an alias in the select list of getSelect or reading
     * the row throws an SQLException.
     */
    private String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        //requisicao
        "codigoRequisicao", "dataRequisicao", "horaRequisicao", "dataAberturaRequisicao", "urgenteRequisicao",
        "coletadoRequisicao", "totalPagoRequisicao", "totalRequisicao", "dataFaturaRequisicao", "horaFaturaRequisicao",
        "valorAcrescimoRequisicao", "percentualAcrescimoRequisicao", "valorDescontoRequisicao",
        "percentualDescontoRequisicao", "totalTaxaRequisicao", "valorTotalFaturarRequisicao",
        //usuario
        "codigoUsuarioRequisicao", "nomeUsuarioRequisicao",
        //paciente
        "codigoPaciente", "nomePaciente", "nomeSocialPaciente", "celularPaciente", "fonePaciente",
        "foneContatoPaciente", "contatoPaciente", "cepPaciente", "enderecoPaciente", "numeroEndereoPaciente",
        "emailPaciente", "idadePaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente",
        "codigoBairroPaciente", "descricaoBairroPaciente",
        //medico
        "crmMedico", "conselhoMedico", "ufMedico", "nomeMedico", "abreviaturaMedico", "tipoMedico", "comissaoMedico",
        //exames
        "descricaoExames", "codigoExames", "quantidadeExameRequisicao",
        //setor
        "descricaoSetor", "codigoSetor",
        //destino
        "codigoDestino", "descricaoDestino",
        //coleta
        "codigoColeta", "descricaoColeta",
        //convenio
        "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "tipoPagamentoConvenio",
        //estacao
        "codigoEstacao", "descricaoEstacao",
        //orcamento
        "codigoOrcamento", "dataHoraOrcamento", "observacaoOrcamento", "validadeOrcamento"});

    /**
     * Registers the description bar, itself as print listener, all filters, and finally the module
     * codes and configurable fields; the filter keys used here must match the ones read back in
     * imprimirPressionado.
     */
    public RelatorioRequisicoesContrassenhas() {
        setName("RelatorioRequisicoesContrassenhas");
        montaBarraDescricao("Relatório de contrassenhas de pagamento mínimo", "Listagem das contrassenhas de pagamento mínimo de requisições liberadas no período", "relatorios/rel_ger_pagamento_minimo.jpg");
        adicionaRelatorioListener(this);

        // The string arrays give the lookup columns and their headers and the int array their
        // widths; column 0 is the code that imprimirPressionado reads back with
        // getSelecionadosFiltro(key, 0), so the code column must stay first.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // The extra condition keeps inactive users out of the lookup list.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        // The lookup condition is built by concatenation with Variaveis.filialPadrao when the
        // screen is constructed, so these lists show only rows of the branch that was default at
        // that moment.
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new
                int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // Doctors are identified by a composite key, so this advanced filter has four columns and
        // columns 0, 1 and 2 (council, number, state) are read back separately as parallel arrays.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
                new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                new String[]{"Conselho", "Número", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new
                        int[]{0, 1, 2});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Dates and hours are optional; getSelect only adds a condition when the text is not blank
        // and passes Funcoes.verificaData or Funcoes.verificaHora.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        // All three combos start at index 0: the first situation label, ordering by code, and all
        // payment situations.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", situacao, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCombo(FILTRO_SITUACAO_PAGO, "Sit. pgtos:", situacaoPago, 0);

        // The access code also serves as rel_codigo when the layout XML is looked up in
        // relatoriosistema.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Reads every filter before touching the database, builds and runs the query, copies the rows
     * into a grid model and starts the preview. On each warning or error path the print button is
     * enabled again here; on success it is enabled only by the close action given to Gerador.
     */
    @Override
    public void imprimirPressionado() {
        try {
            // The index argument is the lookup column declared in the constructor; 0 is the code
            // column of each filter.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            String[] usuarios = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            // These three arrays are parallel: the same index in each describes one selected
            // doctor, and both getSelect and the parameter text rely on that.
            String[] medicosConselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] medicosCrm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] medicosUf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            String dataInicial = getFiltroData(FILTRO_DATA_INICIAL);
            String dataFinal = getFiltroData(FILTRO_DATA_FINAL);
            String horaInicial = getFiltroHora(FILTRO_HORA_INICIAL);
            String horaFinal = getFiltroHora(FILTRO_HORA_FINAL);
            // Combos are read as their displayed label, which getSelect compares by text with the
            // label arrays.
            String situacaoExame = getFiltroCombo(FILTRO_SITUACAO).toString();
            String ordemAtual = getFiltroCombo(FILTRO_ORDEM).toString();
            String sitPagamento = getFiltroCombo(FILTRO_SITUACAO_PAGO).toString();

            // Wait cursor while the query runs; the default cursor is restored after the
            // try/catch, so it is also restored after an exception.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String sql = getSelect(filiais, estacoes, usuarios, destinos, coletas, convenios, medicosConselho,
                    medicosCrm, medicosUf, setores, dataInicial, dataFinal, horaInicial, horaFinal, situacaoExame,
                    ordemAtual, sitPagamento);
            // Both statements are closed together by Conexao.fecharStatement; st is reused for the
            // layout query below.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            // The generated SQL holds every filter as literal text, so nothing is bound here.
            ResultSet rs = Conexao.executeQuery(st, sql);
            // The first next() tests for an empty result; the do/while then starts from that
            // already positioned row so the first record is not skipped.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    // Values are read by column label in campos order, so the model columns line
                    // up with the configured field list.
                    for (int cont = 0; cont < campos.length; cont++) {
                        o[cont] = rs.getObject(campos[cont]);
                    }
                    modelo.addLine(o);
                } while (rs.next());
                if (modelo.getRowCount() == 0) {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoImprimir(true);
                    Conexao.fecharStatement(st, st2);
                    this.setCursor(Cursor.getDefaultCursor());
                    return;
                }

                // Running the layout query on the same Statement closes the previous ResultSet
                // under JDBC rules, which is why all data rows are copied into modelo first.
                StringBuilder buf = new StringBuilder();
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The preview is drawn inside panelCentro at half zoom, using the printer
                    // named in the local parameter impressoraRelatorio.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    // Runs when the preview is closed: clears the panel and enables printing
                    // again, which is the only place the button is re-enabled after a successful
                    // run.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });            
                    
                    // Parameters give the layout the filter values as text; the combo labels are
                    // read again from the widgets and the date and hour texts are passed as typed.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO).toString());
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM).toString());  
                    parametros.put(FILTRO_SITUACAO_PAGO, getFiltroCombo(FILTRO_SITUACAO_PAGO).toString());
                    parametros.put(FILTRO_DATA_INICIAL, dataInicial);
                    parametros.put(FILTRO_DATA_FINAL, dataFinal);
                    parametros.put(FILTRO_HORA_INICIAL, horaInicial);
                    parametros.put(FILTRO_HORA_FINAL, horaFinal);
                    // buf is cleared before each list and the codes are joined with ", "; for
                    // example filiais {"1", "3"} becomes "1, 3", and a null array yields an empty
                    // string.
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (estacoes != null) {
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ESTACAO, buf.toString());
                    buf.delete(0, buf.length());
                    if (usuarios != null) {
                        for (int i = 0; i < usuarios.length; i++) {
                            buf.append(usuarios[i]);
                            if (i < usuarios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_USUARIO, buf.toString());
                    buf.delete(0, buf.length());
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_DESTINO, buf.toString());
                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    // Each doctor is written as council, number and state, so a hypothetical
                    // selection of council CRM, number 1234, state SP becomes "CRM: 1234(SP)"; the
                    // loop length comes from medicosCrm and expects the three arrays to have the
                    // same size.
                    if (medicosCrm != null && medicosUf != null) {
                        for (int i = 0; i < medicosCrm.length; i++) {
                            buf.append(medicosConselho[i]).append(": ");
                            buf.append(medicosCrm[i]);
                            buf.append("(");
                            buf.append(medicosUf[i]);
                            buf.append(")");
                            if (i < medicosCrm.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_MEDICO, buf.toString());
                    buf.delete(0, buf.length());
                    if (setores != null) {
                        for (int i = 0; i < setores.length; i++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SETOR, buf.toString());

                    // The generator receives the layout XML, the rows and the parameter map;
                    // revalidate makes the panel lay out the new preview component.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    // Data was found but no layout row exists for the access code, so no preview
                    // is shown.
                    Funcoes.mensagem(this, "Layout do relatório não encontrado.", JOptionPane.WARNING_MESSAGE);
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
            Conexao.fecharStatement(st, st2);

        } catch (Exception ex) {
            // Any failure, including SQL errors and an unknown column name while copying rows, is
            // shown through ErrorLogger and printing is enabled again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Builds one PostgreSQL query as text. A subquery named calculo sums a database price function
     * over the exams of each requisition, a subquery named infoexames counts the exams and lists
     * their codes and descriptions, and the outer query joins the lookup tables, filters, groups
     * and orders. Branch, date, hour, situation and payment filters are written both inside
     * calculo and in the outer where, and the situation filter also inside infoexames, so the
     * totals and lists match the rows shown.
     */
    private String getSelect(String[] filiais, String[] estacoes, String[] usuarios, String[] destinos,
            String[] coletas, String[] convenios, String[] medicosConselho, String[] medicosCrm, String[] medicosUF,
            String[] setores, String dataInicial, String dataFinal, String horaInicial, String horaFinal,
            String situacaoExame, String ordemSelecionada, String situacaoPagamento) {

        StringBuilder buf = new StringBuilder();
        buf.append("select");
        //requisicao
        buf.append(" req.req_codigo as codigoRequisicao,");
        buf.append(" req.req_data as dataRequisicao,");
        buf.append(" req.req_hora as horaRequisicao,");
        buf.append(" req.req_datarequisicao as dataAberturaRequisicao,");
        buf.append(" req.req_urgente as urgenteRequisicao,");
        buf.append(" req.req_telacoleta as coletadoRequisicao,");
        buf.append(" req.req_totpago as totalPagoRequisicao,");
        buf.append(" req.req_total as totalRequisicao,");
        buf.append(" req.req_dtfatura as dataFaturaRequisicao,");
        buf.append(" req.req_horafatura as horaFaturaRequisicao,");
        buf.append(" req.req_vlracrescimo as valorAcrescimoRequisicao,");
        buf.append(" req.req_acrescimo as percentualAcrescimoRequisicao,");
        buf.append(" req.req_vlrdesconto as valorDescontoRequisicao,");
        buf.append(" req.req_desconto as percentualDescontoRequisicao,");
        buf.append(" req.req_totaltaxa as totalTaxaRequisicao,");
        // Comes from the calculo subquery; it is null for a requisition that has no row there.
        buf.append(" calculo.valor as valorTotalFaturarRequisicao,");
        //usuario
        buf.append(" usr.usr_codigo as codigoUsuarioRequisicao,");
        buf.append(" usr.usr_nome as nomeUsuarioRequisicao,");
        //paciente
        buf.append(" pac.pac_codigo as codigoPaciente,");
        buf.append(" pac.pac_nome as nomePaciente,");
        buf.append(" pac.pac_nomesocial as nomeSocialPaciente,");
        buf.append(" pac.pac_celular as celularPaciente,");
        buf.append(" pac.pac_fone as fonePaciente,");
        buf.append(" pac.pac_fonecontato as foneContatoPaciente,");
        buf.append(" pac.pac_nomecontato as contatoPaciente,");
        buf.append(" pac.pac_cep as cepPaciente,");
        buf.append(" pac.pac_endereco as enderecoPaciente,");
        buf.append(" pac.pac_numeroendereco as numeroEndereoPaciente,");
        buf.append(" pac.pac_email as emailPaciente,");
        buf.append(" pac.pac_idade as idadePaciente,");
        buf.append(" pac.cid_codigo as codigoCidadePaciente,");
        buf.append(" cid.cid_nome as descricaoCidadePaciente,");
        buf.append(" cid.cid_uf as estadoCidadePaciente,");
        buf.append(" pac.bai_codigo as codigoBairroPaciente,");
        buf.append(" bai.bai_descricao as descricaoBairroPaciente,");
        //medico
        buf.append(" med.med_crm as crmMedico,");
        buf.append(" med.med_conselho as conselhoMedico,");
        buf.append(" med.med_uf as ufMedico,");
        buf.append(" med.med_nome as nomeMedico,");
        buf.append(" med.med_abrev as abreviaturaMedico,");
        buf.append(" med.med_tipo as tipoMedico,");
        buf.append(" med.med_comissao as comissaoMedico,");
        //exames
        buf.append(" infoexames.descricaoExames,");
        buf.append(" infoexames.codigoExames,");
        buf.append(" infoexames.quantidade as quantidadeExameRequisicao,");
        //setor
        buf.append(" array_to_string(array_agg(seto.set_descricao),', ') as descricaoSetor,");
        buf.append(" array_to_string(array_agg(exaset.set_codigo),', ') as codigoSetor,");
        //destino
        buf.append(" req.des_codigo as codigoDestino,");
        buf.append(" des.des_descricao as descricaoDestino,");
        //coleta
        buf.append(" req.col_codigo as codigoColeta,");
        buf.append(" col.col_descricao as descricaoColeta,");
        //convenio
        buf.append(" req.con_codigo as codigoConvenio,");
        buf.append(" con.con_razao as razaoSocialConvenio,");
        buf.append(" con.con_fantasia as fantasiaConvenio,");
        buf.append(" con.con_cnpjcpf as cnpjConvenio,");
        buf.append(" con.con_tppgto as tipoPagamentoConvenio,");
        //estacao
        buf.append(" req.est_codigo as codigoEstacao,");
        buf.append(" est.est_descricao as descricaoEstacao,");
        //orcamento
        buf.append(" req.orc_codigo as codigoOrcamento,");
        buf.append(" orc.orc_datahora as dataHoraOrcamento,");
        buf.append(" orc.orc_observacao as observacaoOrcamento,");
        buf.append(" orc.orc_validade as validadeOrcamento,");

        //filial
        buf.append("filial.fil_codigo as codigoFilial, ");
        buf.append("filial.fil_descricao as descricaoFilial, ");
        buf.append("filial.fil_cnpj as cnpjFilial, ");
        buf.append("filial.fil_endereco as enderecoFilial, ");
        buf.append("filial.fil_complemento as complementoFilial, ");
        buf.append("filial.fil_cep as cepFilial, ");
        buf.append("filial.fil_fone as foneFilial, ");
        buf.append("filial.fil_fax as faxFilial, ");
        buf.append("filial.fil_razaosocial as razaoSocialFilial, ");
        buf.append("filial.fil_cnes as CNESFilial, ");
        buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, ");
        buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, ");
        buf.append("cidadefilial.cid_uf as estadoCidadeFilial,");
        buf.append("bairrofilial.bai_codigo as codigoBairroFilial, ");
        buf.append("bairrofilial.bai_descricao as descricaoBairroFilial ");

        buf.append(" from");
        buf.append(" requisicao req");
        
        // calculo: for each branch and requisition, sums calculaprecototalexamerequisicao over the
        // requisition's exams. The arguments are positional, so their order must match the
        // database function's parameter list.
        buf.append(" left join (");
        buf.append(" select");
        buf.append(" sum(");
        buf.append(" calculaprecototalexamerequisicao(");
        buf.append(" a.fil_codigo,");
        buf.append(" a.con_codigo,");
        buf.append(" a.req_codigo,");
        // When a grouped-guide row exists for the exam, its child exam and material codes are
        // priced instead of the codes on examerequisicao.
        buf.append(" COALESCE(");
        buf.append(" exg.exa_codfilho,");
        buf.append(" exr.exa_codigo");
        buf.append(" ),");
        buf.append(" COALESCE(");
        buf.append(" exg.mco_codfilho,");
        buf.append(" exr.mco_codigo");
        buf.append(" ),");
        buf.append(" true,");
        // Passes true when the insurer has no payment percentage or a zero one, since a null
        // con_percpgto is first turned into 0.
        buf.append(" coalesce(");
        buf.append(" convenio.con_percpgto,");
        buf.append(" 0");
        buf.append(" ) = 0,");
        buf.append(" true,");
        buf.append(" exr.exr_vlrchexame,");
        buf.append(" exr.exr_vlrch,");
        buf.append(" exr.exr_valorporte,");
        buf.append(" exr.exr_valorcusto,");
        buf.append(" exr.exr_valoruco,");
        buf.append(" exr.exr_vlrbalcaoconvenio,");        
        // True when the exam already has a billing date or a billing user.
        buf.append(" exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL,");
        buf.append(" exr.exr_vlrmaterial,");
        buf.append(" exr.exr_vlrbalcaoconvenio,");
        buf.append(" convenio.con_precosdiferenciados,");
        buf.append(" convenio.con_reajuste,");
        buf.append(" convenio.con_cobrmaterial,");
        buf.append(" convenio.con_percpgtomaterial,");
        buf.append(" convenio.con_percpgto,");
        buf.append(" convenio.con_tpcalcfatu,");
        buf.append(" convenio.con_tpcalcch,");
        buf.append(" convenio.con_perguntarpercbalcao,");
        buf.append(" convenio.con_acrescimo,");
        buf.append(" convenio.con_bonus,");
        buf.append(" convenio.tpe_codigo,");
        buf.append(" convenio.con_acrescimoporte,");
        buf.append(" convenio.con_acrescimouco,");
        buf.append(" convenio.con_descontoporte,");
        buf.append(" convenio.con_descontouco,");
        buf.append(" convenio.con_valorch,");
        // The decimal places, rounding mode and methodology switch from ParametrosGerais are
        // written as SQL literals; the rounding mode is sent as its enum ordinal, so the enum's
        // constant order must match what the database function expects.
        buf.append( ParametrosGerais.getCasasPrecoExame() ).append( "," );
        buf.append( ParametrosGerais.getArredondamentoPrecoExame().ordinal() ).append( "," );
        buf.append( ParametrosGerais.getPrecoMetodologia() ? "true," : "false," );
        buf.append( " exr.met_codigo )) as valor,");

        buf.append(" a.fil_codigo,");
        buf.append(" a.req_codigo");
        buf.append(" from requisicao a");
        buf.append(" left join examerequisicao exr on a.fil_codigo = exr.fil_codigo and a.req_codigo = exr.req_codigo");
        buf.append(" left join examerequisicaoguiaagrupada exg on exr.fil_codigo = exg.fil_codigo and exr.req_codigo = exg.req_codigo and exr.exa_codigo = exg.exa_codigo  and exr.mco_codigo = exg.mco_codigo");
        buf.append(" left join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo");
        // This where on the left-joined exam table drops requisitions with no exam rows, because a
        // null exr_excluido fails the comparison; those requisitions get no calculo row and a null
        // total outside.
        buf.append(" where exr.exr_excluido = false");
        // With no branch selected the default branch is used; the reassigned array is also what
        // the later branch conditions see.
        if (!contemValor(filiais)) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        // The literal "numerico" equals NUMERICO, so branch codes are joined without quoting, for
        // example {"1", "3"} gives "in ( 1,3 )".
        buf.append(" and a.fil_codigo in ( ").append(formataString(filiais, "numerico")).append(" )");

        // A date is used only when it passes Funcoes.verificaData; it is rewritten as MM/dd/yyyy
        // for the query, and an invalid date adds no condition at all.
        if (contemValor(dataInicial) && Funcoes.verificaData(dataInicial)) {
            buf.append(" and a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", dataInicial)).append("'");
        }

        if (contemValor(dataFinal) && Funcoes.verificaData(dataFinal)) {
            buf.append(" and a.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", dataFinal)).append("'");
        }

        // Hours that pass Funcoes.verificaHora are inserted as typed and compared with req_hora.
        if (contemValor(horaInicial) && Funcoes.verificaHora(horaInicial)) {
            buf.append(" and a.req_hora >= '").append(horaInicial).append("'");
        }

        if (contemValor(horaFinal) && Funcoes.verificaHora(horaFinal)) {
            buf.append(" and a.req_hora <= '").append(horaFinal).append("'");
        }

        // Index 0 matches exams with no situation set; any other label is turned into its letter.
        // If a label matched none of indexes 1 to 10, no letter would be appended and the
        // condition would become exr_situacao = ''.
        if (situacaoExame.equals(situacao[0])) {
            buf.append(" and (exr.exr_situacao = '' or exr.exr_situacao is null or exr.exr_situacao = ' ')");
        } else {
            buf.append(" and exr.exr_situacao = '");
            if (situacaoExame.equals(situacao[1])) {
                buf.append("T");
            } else if (situacaoExame.equals(situacao[2])) {
                buf.append("F");
            } else if (situacaoExame.equals(situacao[3])) {
                buf.append("R");
            } else if (situacaoExame.equals(situacao[4])) {
                buf.append("L");
            } else if (situacaoExame.equals(situacao[5])) {
                buf.append("C");
            } else if (situacaoExame.equals(situacao[6])) {
                buf.append("O");
            } else if (situacaoExame.equals(situacao[7])) {
                buf.append("I");
            } else if (situacaoExame.equals(situacao[8])) {
                buf.append("E");
            } else if (situacaoExame.equals(situacao[9])) {
                buf.append("A");
            } else if (situacaoExame.equals(situacao[10])) {
                buf.append("P");
            }
            buf.append("'");
        }

        // With req_total 100: req_totpago 0 matches index 1, 40 matches index 2, and 100 or more
        // matches index 3.
        if (!situacaoPagamento.equals(situacaoPago[0])) {
            if (situacaoPagamento.equals(situacaoPago[1])) {
                buf.append(" and a.req_totpago = 0 ");
            } else if (situacaoPagamento.equals(situacaoPago[2])) {
                buf.append(" and (a.req_totpago > 0 and a.req_totpago < a.req_total) ");
            } else if (situacaoPagamento.equals(situacaoPago[3])) {
                buf.append(" and a.req_totpago >= a.req_total");
            }
        }

        // Ends the subquery, which has one row per branch and requisition, and joins it back on
        // both keys.
        buf.append(" group by a.fil_codigo, a.req_codigo) as calculo on req.fil_codigo = calculo.fil_codigo and req.req_codigo = calculo.req_codigo");

        // Every lookup table is joined on fil_codigo as well as its own code, since codes repeat
        // across branches.
        buf.append(" left join usuario usr on req.fil_codigo = usr.fil_codigo and req.usr_codigo = usr.usr_codigo");
        buf.append(" left join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo");
        buf.append(" left join cidades cid on req.fil_codigo = cid.fil_codigo and pac.cid_codigo = cid.cid_codigo");
        buf.append(" left join bairro bai on req.fil_codigo = bai.fil_codigo and pac.bai_codigo = bai.bai_codigo");
        // Doctors are matched on the three-part key of number, state and council.
        buf.append(" left join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_uf = med.med_uf and req.med_conselho = med.med_conselho");

        // Joined to reach the exams' sectors for the sector columns and the sector filter; the
        // extra rows this creates are folded by the outer group by.
        buf.append(" left join examerequisicao exareq on req.fil_codigo = exareq.fil_codigo and req.req_codigo = exareq.req_codigo and exareq.exr_excluido = false");
        buf.append(" left join examesetor exaset on req.fil_codigo = exaset.fil_codigo and exareq.exa_codigo = exaset.exa_codigo");
        buf.append(" left join setores seto on req.fil_codigo = seto.fil_codigo and exaset.set_codigo = seto.set_codigo");

        buf.append(" left join destino des on req.fil_codigo = des.fil_codigo and req.des_codigo = des.des_codigo");
        buf.append(" left join coletas col on req.fil_codigo = col.fil_codigo and req.col_codigo = col.col_codigo");
        buf.append(" left join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo");
        buf.append(" left join estacoes est on req.fil_codigo = est.fil_codigo and req.est_codigo = est.est_codigo");
        buf.append(" left join orcamento orc on req.fil_codigo = orc.fil_codigo and req.orc_codigo = orc.orc_codigo");

        // infoexames: per requisition, counts the non-deleted exam rows that match the branch and
        // situation filters and lists their descriptions and codes as comma-separated text.
        buf.append(" left join ( select count(*) as quantidade, exareq.req_codigo, exareq.fil_codigo, array_to_string(array_agg(exa.exa_descricao),', ') as descricaoExames,");
        buf.append(" array_to_string(array_agg(exa.exa_codigo),', ') as codigoExames");
        buf.append(" from examerequisicao exareq left join exames exa on exareq.fil_codigo = exa.fil_codigo and exareq.exa_codigo = exa.exa_codigo");
        buf.append(" where exareq.exr_excluido = false");
        if (!contemValor(filiais)) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        buf.append(" and exareq.fil_codigo in ( ").append(formataString(filiais, "numerico")).append(" )");
        if (situacaoExame.equals(situacao[0])) {
                buf.append(" and (exareq.exr_situacao = '' or exareq.exr_situacao is null or exareq.exr_situacao = ' ')");
        } else {
            buf.append(" and exareq.exr_situacao = '");
            if (situacaoExame.equals(situacao[1])) {
                buf.append("T");
            } else if (situacaoExame.equals(situacao[2])) {
                buf.append("F");
            } else if (situacaoExame.equals(situacao[3])) {
                buf.append("R");
            } else if (situacaoExame.equals(situacao[4])) {
                buf.append("L");
            }else if (situacaoExame.equals(situacao[5])) {
                buf.append("C");
            } else if (situacaoExame.equals(situacao[6])) {
                buf.append("O");
            } else if (situacaoExame.equals(situacao[7])) {
                buf.append("I");
            } else if (situacaoExame.equals(situacao[8])) {
                buf.append("E");
            } else if (situacaoExame.equals(situacao[9])) {
                buf.append("A");
            } else if(situacaoExame.equals(situacao[10])){
                buf.append("P");
            }
            buf.append("'");
        }
        // When no exam of a requisition matches, the infoexames columns are null for that row.
        buf.append(" group by exareq.req_codigo, exareq.fil_codigo ) as infoexames on req.fil_codigo = infoexames.fil_codigo and req.req_codigo = infoexames.req_codigo");

        //Filiais
        buf.append(" left join filiais_postocoleta filial on req.fil_codigo = filial.fil_codigo");
        buf.append(" left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo");
        buf.append(" left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo");

        // The outer where repeats the branch filter on the main requisition table.
        buf.append(" where");
        if (!contemValor(filiais)) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        buf.append(" req.fil_codigo in ( ").append(formataString(filiais, "numerico")).append(" )");

        // 'f' is the PostgreSQL boolean literal for false; since a null fails this test,
        // requisitions without any live exam row are left out.
        buf.append(" and exareq.exr_excluido = 'f'");

        // Each list filter is added only when something is selected; numeric codes go in as typed,
        // text codes are escaped and quoted by formataString.
        if (contemValor(estacoes)) {
            buf.append(" and est.est_codigo in ( ").append(formataString(estacoes, NUMERICO)).append(" )");
        }
        
        if (contemValor(usuarios)) {
            buf.append(" and usr.usr_codigo in ( ").append(formataString(usuarios, ALFANUMERICO)).append(" )");
        }

        if (contemValor(destinos)) {
            buf.append(" and des.des_codigo in ( ").append(formataString(destinos, ALFANUMERICO)).append(" )");
        }

        if (contemValor(coletas)) {
            buf.append(" and col.col_codigo in ( ").append(formataString(coletas, ALFANUMERICO)).append(" )");
        }

        if (contemValor(convenios)) {
            buf.append(" and con.con_codigo in ( ").append(formataString(convenios, NUMERICO)).append(" )");
        }

        // The doctor filter is an OR of council, number and state triples, for example two doctors
        // give " and ( (...) or (...))". When more doctors are selected than
        // ParametrosGerais.getQuantidadeMaximoFiltroAvancado() allows, no doctor condition is
        // added.
        if (contemValor(medicosConselho) && medicosConselho.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            buf.append(" and (");
            for (int cont = 0; cont < medicosConselho.length; cont++) {
                buf.append(" (med.med_conselho = ").append(StringUtil.textoDBEscape(medicosConselho[cont]));
                buf.append(" and med.med_crm = ").append(StringUtil.textoDBEscape(medicosCrm[cont]));
                buf.append(" and med.med_uf = ").append(StringUtil.textoDBEscape(medicosUF[cont]));
                buf.append(")");

                // adicionarCondicao places "or" between triples but not after the last one.
                if (adicionarCondicao(cont, medicosConselho.length)) {
                    buf.append(" or");
                }
            }
            buf.append(")");
        }

        // The sector condition is applied before grouping, so the aggregated sector lists then
        // hold only the selected sectors.
        if (contemValor(setores)) {
            buf.append(" and seto.set_codigo in ( ").append(formataString(setores, NUMERICO)).append(" )");
        }

        // Same date and hour rules as in calculo, now on the outer requisition rows.
        if (contemValor(dataInicial) && Funcoes.verificaData(dataInicial)) {
            buf.append(" and req.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", dataInicial)).append("'");
        }

        if (contemValor(dataFinal) && Funcoes.verificaData(dataFinal)) {
            buf.append(" and req.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", dataFinal)).append("'");
        }

        if (contemValor(horaInicial) && Funcoes.verificaHora(horaInicial)) {
            buf.append(" and req.req_hora >= '").append(horaInicial).append("'");
        }

        if (contemValor(horaFinal) && Funcoes.verificaHora(horaFinal)) {
            buf.append(" and req.req_hora <= '").append(horaFinal).append("'");
        }

        // Applied on the joined exams, so only requisitions with at least one exam in the chosen
        // situation remain, and their sector lists come only from such exams.
        if (situacaoExame.equals(situacao[0])) {
            buf.append(" and (exareq.exr_situacao = '' or exareq.exr_situacao is null or exareq.exr_situacao = ' ')");
        } else {
            buf.append(" and exareq.exr_situacao = '");

            if (situacaoExame.equals(situacao[1])) {
                buf.append("T");
            } else if (situacaoExame.equals(situacao[2])) {
                buf.append("F");
            } else if (situacaoExame.equals(situacao[3])) {
                buf.append("R");
            } else if (situacaoExame.equals(situacao[4])) {
                buf.append("L");
            }else if (situacaoExame.equals(situacao[5])) {
                buf.append("C");
            } else if (situacaoExame.equals(situacao[6])) {
                buf.append("O");
            } else if (situacaoExame.equals(situacao[7])) {
                buf.append("I");
            } else if (situacaoExame.equals(situacao[8])) {
                buf.append("E");
            } else if (situacaoExame.equals(situacao[9])) {
                buf.append("A");
            } else if(situacaoExame.equals(situacao[10])){
                buf.append("P");
            }
            buf.append("'");
        }

        // Same payment rules as in calculo, applied to the outer requisition rows.
        if (!situacaoPagamento.equals(situacaoPago[0])) {
            if (situacaoPagamento.equals(situacaoPago[1])) {
                buf.append(" and req.req_totpago = 0 ");
            } else if (situacaoPagamento.equals(situacaoPago[2])) {
                buf.append(" and (req.req_totpago > 0 and req.req_totpago < req.req_total) ");
            } else if (situacaoPagamento.equals(situacaoPago[3])) {
                buf.append(" and req.req_totpago >= req.req_total");
            }
        }

        // Every selected column that is not aggregated must be listed here; branch columns use
        // qualified names and the rest use their output aliases, which PostgreSQL accepts in GROUP
        // BY. A new plain column in the select list must also be added here.
        buf.append(" group by ");
        buf.append("filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ");
        
        buf.append(", codigoRequisicao,");
        buf.append(" dataRequisicao,");
        buf.append(" horaRequisicao,");
        buf.append(" dataAberturaRequisicao,");
        buf.append(" urgenteRequisicao,");
        buf.append(" coletadoRequisicao,");
        buf.append(" totalPagoRequisicao,");
        buf.append(" totalRequisicao,");
        buf.append(" dataFaturaRequisicao,");
        buf.append(" horaFaturaRequisicao,");
        buf.append(" valorAcrescimoRequisicao,");
        buf.append(" percentualAcrescimoRequisicao,");
        buf.append(" valorDescontoRequisicao,");
        buf.append(" percentualDescontoRequisicao,");
        buf.append(" totalTaxaRequisicao,");
        buf.append(" valorTotalFaturarRequisicao,");

        buf.append(" codigoUsuarioRequisicao,");
        buf.append(" nomeUsuarioRequisicao,");
        buf.append(" codigoPaciente,");
        buf.append(" nomePaciente,");
        buf.append(" nomeSocialPaciente,");
        buf.append(" celularPaciente,");
        buf.append(" fonePaciente,");
        buf.append(" foneContatoPaciente,");
        buf.append(" contatoPaciente,");
        buf.append(" cepPaciente,");
        buf.append(" enderecoPaciente,");
        buf.append(" numeroEndereoPaciente,");
        buf.append(" emailPaciente,");
        buf.append(" idadePaciente,");
        buf.append(" codigoCidadePaciente,");
        buf.append(" descricaoCidadePaciente,");
        buf.append(" estadoCidadePaciente,");
        buf.append(" codigoBairroPaciente,");
        buf.append(" descricaoBairroPaciente,");
        buf.append(" crmMedico,");
        buf.append(" conselhoMedico,");
        buf.append(" ufMedico,");
        buf.append(" nomeMedico,");
        buf.append(" abreviaturaMedico,");
        buf.append(" tipoMedico,");
        buf.append(" comissaoMedico,");
        buf.append(" infoexames.descricaoExames,");
        buf.append(" infoexames.codigoExames,");
        buf.append(" quantidadeExameRequisicao,");

        buf.append(" codigoDestino,");
        buf.append(" descricaoDestino,");
        buf.append(" codigoColeta,");
        buf.append(" descricaoColeta,");
        buf.append(" codigoConvenio,");
        buf.append(" razaoSocialConvenio,");
        buf.append(" fantasiaConvenio,");
        buf.append(" cnpjConvenio,");
        buf.append(" tipoPagamentoConvenio,");
        buf.append(" codigoEstacao,");
        buf.append(" descricaoEstacao,");
        buf.append(" codigoOrcamento,");
        buf.append(" dataHoraOrcamento,");
        buf.append(" observacaoOrcamento,");
        buf.append(" validadeOrcamento");

        // Names are compared in upper case so that sorting ignores case, and req_codigo breaks
        // ties; the "Usuário" option sorts by the user code.
        buf.append(" order by");

        if (ordemSelecionada.equals(ordem[0])) {
            buf.append(" req.req_codigo ");
        } else if (ordemSelecionada.equals(ordem[1])) {
            buf.append(" req.req_data, req.req_hora, req.req_codigo");
        } else if (ordemSelecionada.equals(ordem[2])) {
            buf.append(" UPPER(pac.pac_nome), req.req_codigo");
        } else if (ordemSelecionada.equals(ordem[3])) {
            buf.append(" UPPER(con.con_fantasia), req.req_codigo");
        } else if (ordemSelecionada.equals(ordem[4])) {
            buf.append(" UPPER(med.med_nome), req.req_codigo");
        } else if (ordemSelecionada.equals(ordem[5])) {
            buf.append(" UPPER(est.est_descricao), req.req_codigo");
        } else if (ordemSelecionada.equals(ordem[6])) {
            buf.append(" UPPER(usr.usr_codigo), req.req_codigo");
        }

        return buf.toString();
    }

    /**
     * True for every index except the last; with quantidade 3, cont 0 and 1 give true and cont 2
     * gives false.
     */
    private boolean adicionarCondicao(int cont, int quantidade) {
        return cont + 1 < quantidade;
    }

    /**
     * Joins the codes with commas and then cuts the trailing comma; for example {"5", "7"} in
     * NUMERICO mode gives "5,7". The array must be non-empty and the mode must be one of the two
     * constants, otherwise nothing is appended and substring(0, -1) throws
     * StringIndexOutOfBoundsException; callers check contemValor first.
     */
    private String formataString(String[] s, String tipo) {
        String resultado = "";
        for (String ss : s) {
            StringBuilder sb = new StringBuilder(resultado);
            if (tipo.equals(NUMERICO)) {
                resultado = sb.append(ss).append(",").toString();
            } else if (tipo.equals(ALFANUMERICO)) {
                resultado = sb.append(StringUtil.textoDBEscape(ss)).append(",").toString();
            }
        }
        resultado = resultado.substring(0, resultado.length() - 1);
        return resultado;
    }

    /**
     * True for a non-null array with at least one element, even if that element is blank.
     */
    private boolean contemValor(String[] s) {
        return s != null && s.length > 0;
    }

    /**
     * True when the text is non-null and not blank after trimming.
     */
    private boolean contemValor(String s) {
        return s != null && !s.trim().isEmpty();
    }


    /**
     * Code of the access module, also used as rel_codigo for the layout lookup; Long.parseLong
     * drops the leading zero of the literal.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880101703");
    }

    /**
     * Code of the configuration module, passed to setModuloConfigurar in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0880101704");
    }

}
