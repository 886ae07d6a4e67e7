/*
 * A Swing screen that imports a fixed-width text file of exam orders. Each 102-character line is
 * one exam, and lines are grouped by their first 10 characters. For each group, in order of first
 * appearance, the code reuses a patient found by CPF or inserts a new one, then inserts one
 * requisition and its exam rows. All inserts share one Statement from Conexao, and errors are
 * collected rather than stopping the run. At the end, Conexao.arquivaSQL is called only when no
 * error was collected; otherwise Conexao.anulaSQL is called. The convênio, council, CRM and UF
 * must be configured before importing, and they are kept as XML in the user parameters.
 */
package evtevex.laboratorio.exportacao;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * The screen is also its own listener: the buttons send their actions here, and the thread
 * callbacks toggle the buttons' enabled state.
 */
public class ImportarNephrosys extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    /**
     * Required length of every record line after trim. validaArquivo rejects the whole file if any
     * non-blank line differs from it. tokenizaArquivo skips lines of any other length.
     */
    private final int TAMANHO_LINHA = 102;

    private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'I', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'C', this);

    private JPanel panelBotoesDireita = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonImportar, buttonFechar});
    private JPanel panelBotoesEsquerda = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, buttonConfigurar);
    private JTextArea textInformacoes = new JTextArea();
    private JScrollPane scrollInformacoes = new JScrollPane(textInformacoes);
    /**
     * Configuration values. They are null until carregarParametros or configurar fills them, and
     * validaConfiguracoes requires all four to be non-blank. codigoConvenio is later read with
     * Integer.parseInt, so a non-numeric value fails every record.
     */
    private String codigoConvenio = null;
    private String conselhoMedico = null;
    private String ufMedico = null;
    private String crmMedico = null;
    /**
     * Set by threadIniciada and threadFinalizada. While true, controlaCampos disables Importar and
     * Fechar.
     */
    private boolean isExecutando = false;

    private RequisicaoService requisicaoService = new RequisicaoService();

    /**
     * Key under which gravarParametros stores the XML configuration and carregarParametros reads
     * it back.
     */
    private static final String CONFIGURACAO = "ImportarNephrosys.configuracao";
    
    /**
     * 23 source exam codes. Only when a group has 23 lines whose codes are in this list does
     * verificaHaHemograma treat them as one combined exam. If 22 are present, each line is looked
     * up on its own.
     */
    private static final int [] EXAMES_HEMOGRAMA = new int [] {9, 11, 10, 530, 531,532, 533, 550, 12, 
                                                                102, 103, 104, 105, 106, 109, 108, 107, 101, 
                                                                121, 122, 110, 120, 15};

    /**
     * The UI must exist before the parameters load, because carregarParametros only fills fields
     * used later by import and configuration.
     */
    public ImportarNephrosys() {
        montaTela();
        carregarParametros();
    }

    private void montaTela() {
        setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this, "Importar Nephrosys",
                "Importação de Requisição de Exames do Nephrosys",
                "integracao/importar_result_nephrosys.jpg");

        JPanel panelInformacoes = new JPanel(new BorderLayout());
        panelInformacoes.setBorder(new TitledBorder("Informações"));
        JPanel panelBotoes = new JPanel(new BorderLayout());

        add(panelInformacoes, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);
        panelInformacoes.add(scrollInformacoes);
        panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);
        panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);

        // A monospaced font keeps the pipe-bordered result tables built by
        // imprimeRequisicoesImportadas and imprimeErros aligned.
        textInformacoes.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textInformacoes.setEditable(false);
    }

    /**
     * Entry point for the Importar button. It checks the configuration, lets the user pick a .txt
     * file, and hands it to processaArquivo. Any exception on this path is shown through
     * ErrorLogger.
     */
    protected void importaArquivo() {
        try {
            if (!validaConfiguracoes()) {
                Funcoes.mensagem(this, "As configurações devem ser feitas antes de importar.", JOptionPane.WARNING_MESSAGE);
                return;
            }

            JFileChooser chooser = ComponenteFactory.novoJFileChooser();

            // Removing the accept-all filter leaves the txt filter as the only choice in the
            // dialog.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo TXT do Nephrosys (*.txt)", "txt"));

            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = new File(chooser.getSelectedFile().getPath());

                textInformacoes.setText("Importando exames...");

                processaArquivo(file);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * True only when convênio, council, CRM and UF are all non-blank. It checks presence, not
     * whether the values exist in the database.
     */
    private boolean validaConfiguracoes() {

        if (Funcoes.textoVazio(codigoConvenio)) {
            return false;
        }
        
        if (Funcoes.textoVazio(conselhoMedico)) {
            return false;
        }
        
        if (Funcoes.textoVazio(crmMedico)) {
            return false;
        }
        
        if (Funcoes.textoVazio(ufMedico)) {
            return false;
        }

        return true;
    }

    public static long getModuloAcesso() {
        // Parsing drops the leading zero, so the value returned is 910000400.
        return Long.parseLong("0910000400");
    }

    /**
     * Reads, validates and tokenizes the file, then runs every insert through one Statement. It
     * either archives or discards the SQL and writes a report to the text area. The finally block
     * always replaces the text area content, so an early return leaves it empty instead of showing
     * "Importando exames...".
     */
    private void processaArquivo(File arquivo) throws Exception {

        if (arquivo == null) {
            return;
        }

        StringBuilder bufInformacoes = new StringBuilder();
        SplashMensagem splash = SplashMensagem.getInstancia(this);

        try {
            splash.mostrar("Importando arquivo. Aguarde...");

            // The file is read with StringUtil's default reading first. If the length check fails,
            // it is read again as UTF-8, because lengths are counted in chars and a different
            // decoding can change them.
            String conteudoArquivo = StringUtil.lerArquivoTexto(arquivo);

            if (!validaArquivo(conteudoArquivo.toString())) {
                // Tenta ler no padrão utf-8
                conteudoArquivo = StringUtil.lerArquivoTexto(arquivo, "utf-8");

                if (!validaArquivo(conteudoArquivo.toString())) {
                    // The splash is hidden before the warning dialog opens, so it does not stay
                    // over it. The finally block calls apagar again.
                    splash.apagar();

                    Funcoes.mensagem(this, "Layout incorreto de arquivo Nephrosys.", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // Shared error list. A tokenizing failure is added here and leaves arquivoTokenizado
            // null. processaLinhas then adds "Arquivo sem conteúdo." too, so both messages are
            // reported.
            ArrayList<Exception> erros = new ArrayList<Exception>();
            LinkedHashMap<String, ArrayList<ObjetoDados>> arquivoTokenizado = null;

            try {
                arquivoTokenizado = tokenizaArquivo(conteudoArquivo.toString());
            } catch (Exception e) {
                erros.add(e);
            }

            // Dropping the only reference to the file text lets the collector reclaim it before
            // the database work starts.
            conteudoArquivo = null;

            // Força o garbage para liberar a memória alocada para o arquivo.
            System.gc();

            // Every patient, requisition and exam insert in this run goes through this single
            // Statement, so arquivaSQL or anulaSQL applies to all of them together.
            Statement st = Conexao.getStatement();
            try {
                ArrayList<String> listaRequisicoesInseridas = processaLinhas(st, arquivoTokenizado, erros);
                bufInformacoes.append("Importação finalizada.");

                // Even one failed record makes the whole run count as failed. Control jumps to the
                // catch, anulaSQL runs, and no list of inserted requisitions is printed.
                if (erros != null && erros.size() > 0) {
                    // A message-less exception used only to reach the catch below. The exception
                    // caught there is not added to erros; only the collected errors are printed.
                    throw new Exception();
                }

                Conexao.arquivaSQL();
                imprimeRequisicoesImportadas(listaRequisicoesInseridas, bufInformacoes);
            } catch (Exception e) {
                try {
                    // A failure while discarding is ignored so that the error report is still
                    // built and shown.
                    Conexao.anulaSQL();
                } catch (Exception e1) {
                    // Se houver erro, apenas deixa seguir em frente.
                }

                imprimeErros(erros, bufInformacoes);
            }
        } finally {
            textInformacoes.setText(bufInformacoes.toString());
            splash.apagar();
        }
    }

    /**
     * Builds the success table, one row per inserted requisition, each padded by
     * StringUtil.formatarColuna to 88 characters between pipes. A null list adds nothing.
     */
    private void imprimeRequisicoesImportadas(ArrayList<String> listaRequisicoesInseridas, StringBuilder buf) {
        if (listaRequisicoesInseridas == null) {
            return;
        }

        buf.append("\n\nIMPORTAÇÃO FINALIZADA COM SUCESSO.\n\n");
        buf.append("+-----------------------------------------+----------------------------------------------+\n");
        buf.append("|                               REQUISIÇÕES INSERIDAS                                    |\n");
        buf.append("+-----------------------------------------+----------------------------------------------+");
        for (String req : listaRequisicoesInseridas) {
            buf.append("\n|" + StringUtil.formatarColuna(req, 88, 'e') + "|");
        }
        buf.append("\n+-----------------------------------------+----------------------------------------------+");
    }

    /**
     * Builds the error table, one centered 88-character row per collected exception. A blank
     * message is printed as the text "NullPointerException".
     */
    private void imprimeErros(ArrayList<Exception> erros, StringBuilder buf) {
        if (erros == null) {
            return;
        }

        buf.append("\n\nFORAM DETECTADOS PROBLEMAS AO IMPORTAR.\n\n");
        buf.append("+-----------------------------------------+----------------------------------------------+\n");
        buf.append("|                                      PROBLEMAS                                         |\n");
        buf.append("+-----------------------------------------+----------------------------------------------+");
        for (Exception erro : erros) {
            buf.append("\n|" + StringUtil.formatarColuna(Funcoes.textoVazio(erro.getMessage()) ? "NullPointerException" : erro.getMessage(), 88, 'c') + "|");
        }
        buf.append("\n+-----------------------------------------+----------------------------------------------+");
    }

    /**
     * Inserts one requisition per record group and returns the summary lines. A failure in one
     * group is added to erros and the loop continues with the next group. A null map adds "Arquivo
     * sem conteúdo." and returns null.
     */
    private ArrayList<String> processaLinhas(Statement st, LinkedHashMap<String, ArrayList<ObjetoDados>> conteudo, ArrayList<Exception> erros) throws Exception {

        if (conteudo == null) {
            erros.add(new Exception("Arquivo sem conteúdo."));
            return null;
        }

        ArrayList<String> listaRequisicoesInseridas = new ArrayList<String>();

        for (String prontuario : conteudo.keySet()) {
            try {
                ArrayList<ObjetoDados> dados = conteudo.get(prontuario);
                Integer codigoRequisicao = insereRequisicao(st, prontuario, dados);

                // get(0) always exists because tokenizaArquivo creates each group with its first
                // line. The patient name in the summary comes from that first line.
                listaRequisicoesInseridas.add("Prontuário: " + prontuario + " - Cód. Req.: " + codigoRequisicao + ", Pac.: " + dados.get(0).getNomePaciente() + ".");
            } catch (Exception e) {
                if (erros != null) {
                    erros.add(e);
                }
            }
        }

        return listaRequisicoesInseridas;
    }

    /**
     * Order matters: a requisition number is drawn, age is derived from the first line's birth
     * date, and the patient is reused or inserted. The convênio bean is loaded next, then the
     * requisition row is inserted. Only after that are the exam rows inserted and the web export
     * called. Patient data for the whole group comes only from the first line.
     */
    private Integer insereRequisicao(Statement st, String prontuario, ArrayList<ObjetoDados> exames) throws Exception {

        ObjetoDados dados = exames.get(0);

        // One timestamp is used for the age, req_data, req_dtfatura and each exam's exr_data, so
        // all of them match for this requisition.
        Date dataAux = new Date();
        Integer codigoRequisicao = getSequencialRequisicao(st);
        TipoIdade idade = new TipoIdade(dados.getDataNascimento(), dataAux);
        Integer codigoPaciente = inserePaciente(st, dados, idade, dataAux);

        LinkedHashMap<String, Object> chaves = new LinkedHashMap<String, Object>();
        chaves.put("fil_codigo", Variaveis.filialPadrao);
        chaves.put("con_codigo", codigoConvenio);
        // The convênio bean supplies the collection and destination codes and the minimum,
        // material-percentage and fee values for columns 39 to 45.
        ConvenioBean convenioBean = (ConvenioBean) new ConvenioService().getBean(chaves);

        StringBuilder buf = new StringBuilder();

        buf.append(" insert into requisicao ");
        buf.append("       (fil_codigo ");// 1
        buf.append("       ,req_codigo ");// 2
        buf.append("       ,req_prontuario ");// 3
        buf.append("       ,con_codigo ");// 4
        buf.append("       ,med_crm ");// 5
        buf.append("       ,med_conselho ");// 6
        buf.append("       ,med_uf ");// 7
        buf.append("       ,pac_codigo ");// 8
        buf.append("       ,req_urgente ");// 9
        buf.append("       ,req_avisarpaciente ");// 10
        buf.append("       ,req_imprimirseparado ");// 11
        buf.append("       ,req_totpago ");// 12
        buf.append("       ,req_total ");// 13
        buf.append("       ,req_vlrexames ");// 14
        buf.append("       ,req_vlrmateriais ");// 15
        buf.append("       ,req_data ");// 16
        buf.append("       ,req_hora ");// 17
        buf.append("       ,req_gestante ");// 18
        buf.append("       ,req_neonato ");// 19
        buf.append("       ,req_idade ");// 20
        buf.append("       ,req_anomes ");// 21
        buf.append("       ,req_quarto ");// 22
        buf.append("       ,req_leito ");// 23
        buf.append("       ,req_desconto ");// 24
        buf.append("       ,req_vlrdesconto ");// 25
        buf.append("       ,req_acrescimo ");// 26
        buf.append("       ,req_vlracrescimo ");// 27
        buf.append("       ,req_telacoleta ");// 28
        buf.append("       ,est_codigo ");// 29
        buf.append("       ,usr_codigo ");// 30
        buf.append("       ,req_datarequisicao ");// 31
        buf.append("       ,usr_codabertura ");// 32
        buf.append("       ,req_validadeguia ");// 33
        buf.append("       ,req_deveguia ");// 34
        buf.append("       ,req_guia ");// 35
        buf.append("       ,req_excluida ");// 36
        buf.append("       ,req_dtfatura ");// 37
        buf.append("       ,req_horafatura ");// 38
        buf.append("       ,col_codigo ");// 39
        buf.append("       ,des_codigo ");// 40
        buf.append("       ,req_senhaweb ");// 41
        buf.append("       ,req_codigoapoiado ");// 42
        buf.append("       ,req_valorminimo ");// 43
        buf.append("       ,req_percentualmaterialbalcao ");// 44
        buf.append("       ,req_totaltaxa ");// 45
        buf.append(" ) ");
        buf.append(" values (");
        buf.append(Variaveis.filialPadrao);// 01
        buf.append("," + codigoRequisicao);// 02
        buf.append("," + getTextoSql(prontuario, false));// 03
        // Integer.parseInt here throws NumberFormatException for a non-numeric convênio code, and
        // that fails this record.
        buf.append("," + Integer.parseInt(codigoConvenio));// 04
        buf.append("," + getTextoSql(crmMedico, false));// 05
        buf.append("," + getTextoSql(conselhoMedico, false));// 06
        buf.append("," + getTextoSql(ufMedico, false));// 07
        buf.append("," + codigoPaciente);// 08
        buf.append(",false ");// 9
        buf.append(",false ");// 10
        buf.append(",false ");// 11
        buf.append(",0 ");// 12
        buf.append(",0 ");// 13
        buf.append(",0 ");// 14
        buf.append(",0 ");// 15
        buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataAux), false));// 16
        buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");// 17
        buf.append(",false ");// 18
        buf.append(",false ");// 19
        // A blank or unparsable birth date leaves both age fields null. The age is then written as
        // 0, and the unit becomes SQL null through getTextoSql.
        buf.append("," + (idade.getQuantidade() == null ? "0" : idade.getQuantidade()));// 20
        buf.append("," + getTextoSql(idade.getTipoIdade()));// 21
        buf.append(",null ");// 22
        buf.append(",null ");// 23
        buf.append(",0 ");// 24
        buf.append(",0 ");// 25
        buf.append(",0 ");// 26
        buf.append(",0 ");// 27
        buf.append(",false ");// 28
        buf.append("," + Variaveis.codigoEstacao);// 29
        buf.append("," + getTextoSql(Variaveis.login, false));// 30
        buf.append(",LOCALTIMESTAMP ");// 31
        buf.append("," + getTextoSql(Variaveis.login, false));// 32
        buf.append(",null ");// 33
        buf.append(",false ");// 34
        buf.append(",null ");// 35
        buf.append(",false ");// 36
        buf.append("," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataAux), false));// 37
        buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) ");// 38
        buf.append("," + getTextoSql(convenioBean.getColeta().getCodigo(), false));// 39
        buf.append("," + getTextoSql(convenioBean.getDestino().getCodigo(), false));// 40
        // Columns 41 and 42: a generated web password, and the record number stored again as
        // req_codigoapoiado.
        buf.append("," + getTextoSql(Funcoes.gerarSenhaWeb(), false));
        buf.append("," + getTextoSql(prontuario, false) );
        // getValorSql quotes these numeric values as strings. A blank value becomes an unquoted 0.
        buf.append("," + getValorSql(convenioBean.getMinimoRequisicao().toString()) );
        buf.append("," + getValorSql(convenioBean.getPercentualPagamentoMaterial().toString()) );
        buf.append("," + getValorSql(convenioBean.getValorTotalTaxa().toString()) );
        
        buf.append(" ) ");

        int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);

        // A zero row count throws before any exam is inserted, so this group is reported as an
        // error.
        if (qtde > 0) {
            insereExamesRequisicao(st, codigoRequisicao, dataAux, idade, exames);
            Util.exportaWebRequisicao(Variaveis.filialPadrao, codigoRequisicao.toString(), true);
        } else {
            throw new Exception("A requisição não foi inserida.");
        }

        return codigoRequisicao;
    }

    /**
     * Maps each source line to an exam and material pair and inserts one examerequisicao row per
     * distinct pair. The members of a full hemograma set become a single row. Prices are computed
     * before each insert, and a situation log call follows each row.
     */
    private void insereExamesRequisicao(Statement st, Integer codigoRequisicao, Date dataRequisicao, TipoIdade idade, ArrayList<ObjetoDados> exames) throws Exception {

        ArrayList<DadosExameMaterial> listaExamesEvtevex = new ArrayList<DadosExameMaterial>();
        boolean haHemograma = verificaHaHemograma(exames);
        boolean isHemogramaInserido = false;

        for (ObjetoDados exame : exames) {

            // A listed code counts as part of a hemograma only when the group holds the full set;
            // otherwise the line is looked up by its own code.
            boolean exameParteHemograma = haHemograma && verificaExameListaHemograma(exame);
            
            // Once the first hemograma member has been resolved, the rest are skipped. For
            // example, 23 hemograma lines plus 2 others give at most 3 rows.
            if( isHemogramaInserido && exameParteHemograma ){
                continue;
            }
            
            // With the hemograma flag set, the lookup ignores the source code and searches for the
            // layout marked as hemograma.
            DadosExameMaterial dadosExameMaterialEvtevex = getExameMatColeta(st, exame.getCodigoExame(), idade, exameParteHemograma);

            if(exameParteHemograma){
                isHemogramaInserido = true;
            }
            
            // Two source codes that resolve to the same exam (case-insensitive) and material
            // produce only one row.
            if (listaExamesEvtevex.contains(dadosExameMaterialEvtevex)) {
                continue;
            }

            DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, dadosExameMaterialEvtevex.getCodigoMaterial(), st);
            DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, dadosExameMaterialEvtevex.getCodigoExame(), dadosMaterial, st);
            // The convênio data is read again on each pass and passed to calculaPrecoExame with
            // the exam and material.
            DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(codigoConvenio), st);
            // This fills the prices and porte read from dadosExame in the insert below, so it must
            // run first. An empty method code goes as null.
            ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, dadosMaterial, dadosConvenio, false, false, true, null, null, Funcoes.textoVazio(dadosExame.getCodMetodo()) ? null : Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())), st);

            StringBuilder buf = new StringBuilder();

            buf.append(" insert into examerequisicao ");
            buf.append("       (fil_codigo ");// 1
            buf.append("       ,req_codigo ");// 2
            buf.append("       ,exa_codigo ");// 3
            buf.append("       ,mco_codigo ");// 4
            buf.append("       ,exr_dataetqcoleta ");// 5
            buf.append("       ,exr_situacao ");// 6
            buf.append("       ,exr_excluido ");// 7
            buf.append("       ,usr_codigo ");// 8
            buf.append("       ,exr_data ");// 9
            buf.append("       ,exr_vlrchexame ");// 10
            buf.append("       ,exr_vlrexame ");// 11
            buf.append("       ,exr_vlrmaterial ");// 12
            buf.append("       ,exr_valorporte ");// 13
            buf.append("       ,exr_valorcusto ");// 14
            buf.append("       ,exr_porte ");// 15
            buf.append("       ,exr_valoruco ");// 16
            buf.append("       ,exr_valorchexamerepasse ");// 17
            buf.append("       ,exr_valorchrepasse ");// 18
            buf.append("       ,exr_valorporterepasse ");// 19
            buf.append("       ,exr_valorcustorepasse ");// 20
            buf.append("       ,exr_porterepasse ");// 21
            buf.append("       ,exr_valorucorepasse ");// 22
            buf.append("       ,exr_guia ");// 23
            buf.append("       ,exr_validadeguia ");// 24
            buf.append("       ,exr_codautorizacao ");// 25
            buf.append("       ,exr_custosimples ");// 26
            buf.append("       ,met_codigo ");// 27
            buf.append("       ,exr_ordem ");// 28
            buf.append("       ,exr_vlrch ");// 29
            buf.append("       ,exr_vlrbalcaoconvenio ");// 30
            buf.append(" ) ");
            buf.append("     values (" + Variaveis.filialPadrao);// 01
            buf.append(" ," + codigoRequisicao);// 02
            // The one-argument getTextoSql may uppercase the exam code when
            // ParametrosGerais.getUpperCase is on.
            buf.append(" ," + getTextoSql(dadosExame.getCodigo()));// 03
            buf.append(" ," + dadosMaterial.getCodigo());// 04
            buf.append(" ,null ");// 05
            // Situation "T" is written here and also passed to the log call below.
            buf.append(" ," + getTextoSql("T"));// 06
            buf.append(" ,false ");// 07
            buf.append(" ," + getTextoSql(Variaveis.login, false));// 08
            // Unlike req_data, exr_data keeps the time of day of the shared timestamp.
            buf.append(" ," + getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataRequisicao), false));// 09
            buf.append(" ," + dadosExame.getValorCH().doubleValue());// 10
            buf.append(" ," + dadosExame.getValorExame().doubleValue());// 11
            buf.append(" ," + dadosExame.getValorMaterial().doubleValue());// 12
            buf.append(" ," + dadosExame.getValorPorte().doubleValue());// 13
            buf.append(" ," + dadosExame.getCusto().doubleValue());// 14
            buf.append(" ," + dadosExame.getPorte());// 15
            buf.append(" ,0 ");// 16
            buf.append(" ,0 ");// 17
            buf.append(" ,0 ");// 18
            buf.append(" ,0 ");// 19
            buf.append(" ,0 ");// 20
            buf.append(" ,null ");// 21
            buf.append(" ,0 ");// 22
            buf.append(" ,null ");// 23
            buf.append(" ,null ");// 24
            buf.append(" ,null ");// 25
            buf.append(" ," + requisicaoService.valorExameCustoSimples(dadosExame.getCodigo(), dadosMaterial.getCodigo(), Variaveis.filialPadrao));// 26
            // Uses the same rule as the price call: a blank method code becomes SQL null,
            // otherwise it is inserted unquoted.
            buf.append(" ," + (Funcoes.textoVazio(dadosExame.getCodMetodo()) ? "null" : dadosExame.getCodMetodo()));// 27
            buf.append(" , " + dadosExame.getOrdem());// 28
            buf.append(" ," + getValorSql(dadosExame.getValorCH().toString()));// 29
            buf.append(" ," + getValorSql(dadosExame.getPercentualBalcaoExames().toString()));// 30
            buf.append(" ) ");

            int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
            // The log call uses a fresh Conexao.getStatement() instead of st, and it runs before
            // the row count is checked.
            DBUtil.gravaLogSituacaoExameRequisicao(Conexao.getStatement(),
                    Variaveis.filialPadrao, codigoRequisicao.toString(),
                    dadosExame.getCodigo(),
                    "" + dadosMaterial.getCodigo(), "T", true);

            if (qtde == 0) {
                throw new Exception("O exame não foi inserido.");
            }

            // A pair is added only after a successful insert, so the contains check above skips
            // only pairs already written.
            listaExamesEvtevex.add(dadosExameMaterialEvtevex);
        }
    }
    
    /**
     * Counts the lines whose code is in EXAMES_HEMOGRAMA and returns true only when the count
     * equals its length, 23. Each repeated line counts again, so 22 distinct codes with one
     * repeated also reach 23.
     */
    private boolean verificaHaHemograma( ArrayList<ObjetoDados> exames ){
        int qtde = 0;

        for( ObjetoDados exame : exames ){
            if( verificaExameListaHemograma(exame) ){
                qtde++;
            }
        }

        return qtde == EXAMES_HEMOGRAMA.length;
    }

    /**
     * Verifica se o exame está na lista de exames do hemograma. Se estiver,
     * então retorna verdadeiro.
     *
     * @param exame o exame a ser verificado.
     * @return se o exame estiver na lista de exames do hemograma, então retorna
     * <code>TRUE</code>, caso contrário retorna <code>FALSE</code>.
     */
    private boolean verificaExameListaHemograma(ObjetoDados exame){
        // A code that Integer.parseInt rejects throws NumberFormatException, which fails the whole
        // record.
        int codigoExame = Integer.parseInt(exame.getCodigoExame());

        for(int codigoExameAux: EXAMES_HEMOGRAMA){
            if( codigoExame == codigoExameAux ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws the next value from the filial's requisition sequence. In PostgreSQL a nextval value
     * is not given back by a rollback, so a discarded import leaves gaps in the numbering.
     */
    private Integer getSequencialRequisicao(Statement st) throws Exception {
        StringBuilder buf = new StringBuilder();

        buf.append(" select nextval('requisicao_" + Variaveis.filialPadrao + "_sequence') as codigo ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        if (rs.next()) {
            return rs.getInt("codigo");
        }
        throw new Exception("Não foi possível requisitar o sequencial para a requisição.");
    }

    /**
     * Returns the code of an existing patient whose stored CPF, with dots and dashes removed,
     * equals the file's CPF. Otherwise it inserts a new patient. The file value is not stripped,
     * so it matches only when it has no dots or dashes. A reused patient is not updated from the
     * file.
     */
    private Integer inserePaciente(Statement st, ObjetoDados dados, TipoIdade idade, Date dataAux) throws Exception {

        if (!Funcoes.textoVazio(dados.getCpfPaciente())) {
            // Verifica se já existe o paciente através do CPF.
            StringBuilder buf = new StringBuilder();

            buf.append(" select pac_codigo as codigo ");
            buf.append("   from paciente ");
            buf.append(" where fil_codigo = " + Variaveis.filialPadrao);
            buf.append("   and length(trim(pac_cpf)) > 0 ");
            buf.append("   and trim(replace(replace(pac_cpf, '.', ''), '-', '')) = '" + StringUtil.textoDB(dados.getCpfPaciente()) + "'");

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // The first match is used, and its stored name and birth date are left unchanged.
            if (rs.next()) {
                return rs.getInt("codigo");
            }

        }

        Integer codigoPaciente = getSequencialPaciente(st);
        StringBuilder buf = new StringBuilder();

        buf.append("  insert into paciente ");
        buf.append("        (fil_codigo ");
        buf.append("        ,pac_codigo ");
        buf.append("        ,pac_nome ");
        buf.append("        ,pac_datanasc ");
        buf.append("        ,pac_sexo ");
        buf.append("        ,pac_cpf ");
        buf.append("        ,pac_senhaweb ");
        buf.append("        ,pac_anomes ");
        buf.append("        ,pac_idade ");
        buf.append(" ) ");
        buf.append(" values (");
        buf.append(Variaveis.filialPadrao);
        buf.append("," + codigoPaciente);
        buf.append("," + getTextoSql(dados.getNomePaciente()));
        // The birth date is stored with a " 00:00" time appended. A blank date becomes SQL null.
        buf.append("," + getTextoSql(Funcoes.textoVazio(dados.getDataNascimento()) ? null : dados.getDataNascimento() + " 00:00"));
        buf.append("," + getTextoSql(dados.getSexoPaciente()));
        buf.append("," + getTextoSql(dados.getCpfPaciente()));
        buf.append("," + getTextoSql(Funcoes.gerarSenhaWeb()));
        buf.append("," + getTextoSql(idade.getTipoIdade()));
        // A null quantity is concatenated as the literal null.
        buf.append("," + idade.getQuantidade());
        buf.append(") ");

        int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);

        // A zero row count fails this record and names the patient in the message.
        if (qtde == 0) {
            throw new Exception("O paciente \"" + dados.getNomePaciente() + "\" não foi inserido.");
        }

        // The web export runs on a separate Statement after the insert.
        Util.exportaWebPaciente(Variaveis.filialPadrao, codigoPaciente.toString(), true, Conexao.getStatement());

        return codigoPaciente;
    }

    private static String getTextoSql(String texto) {
        return getTextoSql(texto, true);
    }

    /**
     * Turns text into an escaped SQL literal. A blank value becomes an unquoted null. Uppercasing
     * happens only when both the flag and ParametrosGerais.getUpperCase are true.
     */
    private static String getTextoSql(String texto, boolean podeUtilizarUppercase) {
        if (Funcoes.textoVazio(texto)) {
            return "null";
        }

        if (podeUtilizarUppercase && ParametrosGerais.getUpperCase()) {
            return "'" + StringUtil.textoDB(texto.toString().toUpperCase()) + "'";
        }

        return "'" + StringUtil.textoDB(texto.toString()) + "'";
    }

    /**
     * A blank value becomes an unquoted 0. Anything else is escaped and quoted, leaving the
     * database to convert it.
     */
    private static String getValorSql(String texto) {
        if (Funcoes.textoVazio(texto)) {
            return "0";
        }

        return "'" + StringUtil.textoDB(texto.toString()) + "'";
    }

    /**
     * Same pattern as getSequencialRequisicao, using the filial's patient sequence.
     */
    private Integer getSequencialPaciente(Statement st) throws Exception {
        StringBuilder buf = new StringBuilder();

        buf.append(" select nextval('paciente_" + Variaveis.filialPadrao + "_sequence') as codigo ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        if (rs.next()) {
            return rs.getInt("codigo");
        }
        throw new Exception("N\u00e3o foi poss\u00ed\u00advel requisitar o sequencial para o paciente.");
    }

    /**
     * Splits on "\n" and trims each line, which also drops a trailing "\r". Lines that are not 102
     * characters long are skipped. The rest are grouped by their first 10 characters. A bad record
     * number throws and aborts the whole tokenizing, so nothing from the file is imported.
     */
    private LinkedHashMap<String, ArrayList<ObjetoDados>> tokenizaArquivo(String conteudo) throws Exception {

        if (Funcoes.textoVazio(conteudo)) {
            return null;
        }

        LinkedHashMap<String, ArrayList<ObjetoDados>> retorno = new LinkedHashMap<String, ArrayList<ObjetoDados>>();
        StringTokenizer tokenizer = new StringTokenizer(conteudo, "\n", false);
        // Counts only the accepted lines, so blank or skipped lines do not advance it.
        int numeroLinha = 1;

        while (tokenizer.hasMoreTokens()) {
            String linha = tokenizer.nextToken().trim();

            if (linha.length() != TAMANHO_LINHA) {
                continue;
            }

            String prontuario = linha.substring(0, 10);

            // The record number is checked as text first. A 10-digit value above 2147483647, such
            // as "9999999999", still makes Integer.parseInt below throw NumberFormatException.
            if (!Funcoes.isNumeric(prontuario)) {
                throw new Exception("Número do prontuário inválido: \"" + prontuario + "\".");
            }

            if (Integer.parseInt(prontuario) == 0) {
                throw new Exception("Número do prontuário zerado.");
            }

            // The map key is the raw 10-character text. Lines of one record need not be adjacent,
            // and groups keep the order in which each key first appears.
            if (!retorno.containsKey(prontuario)) {
                ArrayList<ObjetoDados> exames = new ArrayList<ObjetoDados>();
                exames.add(new ObjetoDados(linha, numeroLinha++));
                retorno.put(prontuario, exames);
            } else {
                retorno.get(prontuario).add(new ObjetoDados(linha, numeroLinha++));
            }
        }

        return retorno;
    }

    /**
     * Valida o conteúdo do arquivo: toda linha não vazia deve ter o tamanho
     * esperado.
     *
     * @param conteudo o conteúdo do arquivo.
     * @return se o conteúdo estiver correto retorna TRUE, se não estiver
     * correto ou estiver vazio retorna FALSE.
     */
    private boolean validaArquivo(String conteudo) {

        if (Funcoes.textoVazio(conteudo)) {
            return false;
        }

        StringTokenizer tokenizer = new StringTokenizer(conteudo, "\n", false);

        while (tokenizer.hasMoreTokens()) {
            String linha = tokenizer.nextToken().trim();

            // Blank lines are allowed, but one wrong length rejects the file. Trimming also
            // removes spaces at both ends, so the 102 characters are counted without them.
            if (linha.length() > 0 && linha.length() != TAMANHO_LINHA) {
                return false;
            }
        }

        return true;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonImportar) {
            importaArquivo();
        } else if (e.getSource() == buttonFechar) {
            // Fechar only hides the screen; the loaded configuration stays in the fields.
            setVisible(false);
        } else if (e.getSource() == buttonConfigurar) {
            configurar();
        }
    }

    /**
     * Opens the configuration window preloaded with the current values. After setVisible returns,
     * the chosen convênio and doctor are copied into the four fields and persisted, but only when
     * getOK is true.
     */
    private void configurar() {

        JanelaConfiguracaoImportacao janela = JanelaConfiguracaoImportacao.novaInstancia((Window) getTopLevelAncestor(), codigoConvenio, crmMedico, conselhoMedico, ufMedico);
        janela.setVisible(true);

        if (janela.getOK()) {
            ConvenioVO convenioAux = janela.getConvenio();
            MedicoVO medicoAux = janela.getMedico();

            // The convênio code is kept as text and parsed back to an integer when it is inserted.
            codigoConvenio = convenioAux.getCodigo().toString();
            crmMedico = medicoAux.getCrm();
            conselhoMedico = medicoAux.getConselho();
            ufMedico = medicoAux.getUf();

            gravarParametros();
        }
    }

    /**
     * Reads the "configuracao" element from the stored XML and then its four children. When the
     * key is absent the fields stay null, so validaConfiguracoes blocks the import.
     */
    private void carregarParametros() {

        if (ParametrosUsuarios.contemParametro(CONFIGURACAO)) {
            String parametros = StringUtil.getValor(ParametrosUsuarios.getValor(CONFIGURACAO), "configuracao");
            codigoConvenio = StringUtil.getValor(parametros, "convenio");
            crmMedico = StringUtil.getValor(parametros, "crm");
            conselhoMedico = StringUtil.getValor(parametros, "conselho");
            ufMedico = StringUtil.getValor(parametros, "uf");
        }
    }

    /**
     * Writes the four fields as child elements of "configuracao" and stores the XML under
     * CONFIGURACAO.
     */
    private void gravarParametros() {

        XMLStringBuilder xmlConfiguracao = new XMLStringBuilder();

        xmlConfiguracao.abrir("configuracao");
        xmlConfiguracao.escrever("convenio", codigoConvenio);
        xmlConfiguracao.escrever("crm", crmMedico);
        xmlConfiguracao.escrever("conselho", conselhoMedico);
        xmlConfiguracao.escrever("uf", ufMedico);

        try {
            xmlConfiguracao.fechar("configuracao");
        } catch (XMLStringBuilderException e) {
            // If closing the XML fails, the error is shown but setValor below still runs with
            // whatever getXML returns.
            ErrorLogger.mostraMensagem(this, "Não foi possível montar xml da configuração." + "\n" + e.getMessage(), e.getStackTrace());
        }

        ParametrosUsuarios.setValor(CONFIGURACAO, xmlConfiguracao.getXML());
    }

    public void threadIniciada(EventObject e) {
        isExecutando = true;

        controlaCampos();
    }

    public void threadFinalizada(EventObject e) {
        isExecutando = false;

        controlaCampos();
    }

    /**
     * Only Importar and Fechar depend on the running state; Configurar stays enabled.
     */
    private void controlaCampos() {
        boolean enabled = !isExecutando;

        buttonFechar.setEnabled(enabled);
        buttonImportar.setEnabled(enabled);
    }

    /**
     * Resolves a source exam code to an exam and material pair. It searches layout methods whose
     * export text holds the exportarnephrosys tag and whose age range fits. A normal code must
     * match a valor tag exactly and must not be marked as hemograma. The hemograma lookup needs
     * only the hemograma marker. The first row returned is used; with no ORDER BY, which row comes
     * first among several is not fixed.
     */
    private DadosExameMaterial getExameMatColeta(Statement st, String codigoExameNephrosys, TipoIdade idade, boolean isHemograma) throws Exception {

        if (Funcoes.textoVazio(codigoExameNephrosys)) {
            throw new Exception("O código do exame no Nephrosys não foi informado.");
        }

        StringBuilder buf = new StringBuilder();

        buf.append(" select a.exa_codigo as codigoExame ");
        buf.append("       ,a.mco_codigo as codigoMaterial ");
        buf.append("   from examematcoleta a ");
        buf.append("   join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("   left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        buf.append("         and b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim ");
        buf.append("         and b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and b.lay_codigo = c.lay_codigo ");
        buf.append("  where a.fil_codigo = " + Variaveis.filialPadrao);
        // The age fits either a range that covers the quantity with the same unit on both ends, or
        // any range starting at 0. For example, age 35 "A" matches idadeini 18 and idadefim 60
        // with both units "A". A null age can only match the range starting at 0.
        buf.append("    and ((c.ela_idadeini <= " + idade.getQuantidade());
        buf.append("    and c.ela_idadefim >= " + idade.getQuantidade());
        buf.append("    and c.ela_idadeinitipo = '" + idade.getTipoIdade() + "' ");
        buf.append("    and c.ela_idadefimtipo = '" + idade.getTipoIdade() + "') ");
        // These conditions test columns of c, so a row with no matching method row is dropped,
        // even though c is a left join.
        buf.append("        or (c.ela_idadeini = 0 and c.ela_idadefim >= 0)) ");

        buf.append("    and c.elm_exportartexto ilike '%<" + "exportarnephrosys" + ">%' ");
        
        if (isHemograma) {
            buf.append("    and c.elm_exportartexto ilike '%<" + "hemograma" + ">true</" + "hemograma" + ">%' ");
        } else {
            buf.append("    and not c.elm_exportartexto ilike '%<" + "hemograma" + ">true</" + "hemograma" + ">%' ");
            buf.append("    and c.elm_exportartexto ilike '%<" + "valor" + ">" + StringUtil.textoDB(codigoExameNephrosys) + "</" + "valor" + ">%' ");
        }

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        if (rs.next()) {
            return new DadosExameMaterial(rs.getString("codigoExame"), rs.getInt("codigoMaterial"));
        }

        // The ExamesNephrosys lookup only adds a description to the error message. A null result
        // ends the message with a plain ".".
        ExamesNephrosys exame = ExamesNephrosys.getExame(codigoExameNephrosys, isHemograma);

        if (isHemograma) {
            throw new Exception("Hemograma não localizado.");
        }

        throw new Exception("Nenhum exame localizado com o código do Nephrosys = \"" + codigoExameNephrosys + "\"" + (exame == null ? "." : " (" + exame.descricao + ")."));
    }

    /**
     * Age as a unit and an amount. Years are used when the year difference is above 0, otherwise
     * months when that is above 0, otherwise days. For example, a birth 8 months before the base
     * date gives 8 "M". A null birth date throws on length(); a blank or unparsable one leaves
     * both fields null.
     */
    class TipoIdade {

        public static final String TIPO_ANO = "A";
        public static final String TIPO_MES = "M";
        public static final String TIPO_DIA = "D";
        private String tipoIdade = null;
        private Integer quantidade = null;

        public TipoIdade(String dataNascimento, Date dataBase) {


            if (dataNascimento.length() > 0 && dataBase != null) {
                // A date that does not parse as yyyy-MM-dd returns null here, leaving the type and
                // quantity null.
                Date dataNascimentoAux = Funcoes.getData("yyyy-MM-dd", dataNascimento);

                if (dataNascimentoAux != null) {
                    int difAno = Funcoes.yearsBetween(dataNascimentoAux, dataBase);
                    int difMes = Funcoes.monthBetween(dataNascimentoAux, dataBase);
                    int difDia = Funcoes.daysBetween(dataNascimentoAux, dataBase);

                    if (difAno > 0) {
                        this.quantidade = difAno;
                        this.tipoIdade = TIPO_ANO;
                    } else if (difMes > 0) {
                        this.quantidade = difMes;
                        this.tipoIdade = TIPO_MES;
                    } else {
                        this.quantidade = difDia;
                        this.tipoIdade = TIPO_DIA;
                    }
                }
            }
        }

        public String getTipoIdade() {
            return this.tipoIdade;
        }

        public Integer getQuantidade() {
            return this.quantidade;
        }
    }

    /**
     * Exam and material pair used to avoid inserting the same Evtevex exam twice in one requisition.
     */
    private class DadosExameMaterial {

        /**
         * Compared case-insensitively in equals; a null code would throw there.
         */
        private String codigoExame = null;
        private Integer codigoMaterial = null;

        public DadosExameMaterial(String codigoExame, Integer codigoMaterial) {
            this.codigoExame = codigoExame;
            this.codigoMaterial = codigoMaterial;
        }

        public String getCodigoExame() {
            return codigoExame;
        }

        public Integer getCodigoMaterial() {
            return codigoMaterial;
        }

        /**
         * Two pairs are equal when the codes match ignoring case and the materials are equal. No
         * hashCode is defined, so this serves only equals-based lookups such as
         * ArrayList.contains.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DadosExameMaterial) {
                DadosExameMaterial aux = (DadosExameMaterial) o;

                return this.codigoExame.equalsIgnoreCase(aux.codigoExame) && this.codigoMaterial.equals(aux.codigoMaterial);
            }
            return false;
        }

    }
}
