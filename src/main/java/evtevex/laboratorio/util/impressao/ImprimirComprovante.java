/*
 * Builds and prints a laboratory requisition receipt. SQL text from ImprimirComprovanteService is
 * run, and each result row, one exam, is copied into a ModeloGridTable whose column names come
 * from adicionaColunasComprovante, the filial questions, the caixa fields and numbered appointment
 * columns. Requisition fields fill the leading columns and per-exam fields fill one or more
 * numbered blocks. Tube footer blocks built by criaRodape, medicine data and up to ten
 * appointments are then written into the same lines. The model goes to the engine named by the
 * filial layout (Gerador, ImpressaoTermica or Relatorio), and for web collection the Gerador
 * output is returned as PDF bytes. The static field arrays and the instance totals are shared
 * state, so the column list must be rebuilt before any line is filled.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.relatorio.Gerador;
import evtevex.service.impressao.ImprimirComprovanteService;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.impressao.matricial.ImpressaoRelatorio;
import evtevex.util.impressao.matricial.Relatorio;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.postgresql.util.PGInterval;

/**
 * Instances hold only the three proposal totals; the field lists and their count are static and
 * are rebuilt by adicionaColunasComprovante.
 */
public class ImprimirComprovante {

    /**
     * Indexes into each String[14] tube entry created in criaRodape. The entry holds tube code,
     * exams, material code, material description, abbreviation, quantity, used volume, capacity,
     * barcode, patient, recipient, station, sector and social name, in that order. Index 5, the
     * quantity, has no constant of its own.
     */
    private static final int RODAPE_COLUNA_CODIGO = 0;
    private static final int RODAPE_COLUNA_EXAME = 1;
    private static final int RODAPE_COLUNA_CODIGO_MATERIAL = 2;
    private static final int RODAPE_COLUNA_DESCRICAO_MATERIAL = 3;
    private static final int RODAPE_COLUNA_ABREVIATURA = 4;
    /**
     * Running sum of exam volumes placed in the tube, stored as the text of a double, for example
     * "9.0"; adicionaTubo reads it back to test the remaining space.
     */
    private static final int RODAPE_COLUNA_VOLUME = 6;
    /**
     * Recipient capacity copied from the first exam that opened the entry; 0 or a non-numeric
     * value lets adicionaTubo add any volume.
     */
    private static final int RODAPE_COLUNA_CAPACIDADE = 7;
    private static final int RODAPE_COLUNA_REQUISICAO_TUBO = 8;
    private static final int RODAPE_COLUNA_PACIENTE = 9;
    private static final int RODAPE_COLUNA_RECIPIENTE = 10;    
    private static final int RODAPE_COLUNA_ESTACAO = 11;
    
    /**
     * Sector code of the exam that opened the tube; localizar compares it with the current exam's
     * sector unless isTuboPrimario is set.
     */
    private static final int RODAPE_COLUNA_SETOR = 12;
    /**
     * Number of appointment slots: adicionaColunasAgendamento creates this many numbered copies of
     * CAMPOS_AGENDAMENTO and preencheCamposAgendamento fills at most this many appointments, so
     * both sides stay in step.
     */
    private static final int QUANTIDADE_AGENDAMENTOS = 10;
    /**
     * Last slot of each tube entry, right after the sector.
     */
    private static final int RODAPE_COLUNA_PACIENTE_NOME_SOCIAL = 13;

    /**
     * Per-exam field names. adicionaColunasComprovante replaces this array on every call, adding
     * valorExameProposta and, for alimentos, two group fields, and
     * preencheValorCamposAdicionaisComprovante iterates whatever it holds at that moment, so its
     * order must match the generated column names.
     */
    private static String[] ADICIONAIS_COMPROVANTE = {
        "descricaoExameSemAcento",
        "codigoExame",
        "descricaoExame",
        "ambExame",
        "chExame",
        "valorExame",
        "valorMateriaisExame",
        "tempoJejumExame",
        "descricaoMaterial",
        "codigoMaterial",
        "abreviaturaMaterial",
        "dataColetaExame",
        "horaColetaExame",
        "usuarioColetaExame",
        "descricaoPrazo",
        "codigoPrazo",
        "codigoMetodo",
        "situacaoExame",
        "descricaoSituacaoExame",
        "descricaoMetodo",
        "materialInformadoExame",
        "dataEntregaExame",
        "horaEntregaExame",
        "valorCH",
        "autorizacaoExame",
        "observacaoPrazoCarenciaExame",
        "valorExameConvenio",
        "codigoSetorExame",
        "custoCBHPMExame",
        "ucoCBHPMExame",
        "valorPorteCBHPMExame",
        "porteCHBPMExame",
        "materialExternoExame",
        "descricaoSetorExame",
        "abreviaturaSetorExame",
        "soaExame",
        "coaExame",
        "urgenteExame",
        "certificadoInmetroExame"
    };

    /**
     * Footer fields written for each tube column, ten in all. geraColunaRodape writes them in this
     * order and adicionaColunasComprovante generates the matching names, suffixed 1..N when more
     * than one tube column is configured.
     */
    private static final String[] ADICIONAIS_RODAPE_COMPROVANTE = {
        "codigoTuboRodape",
        "codigosExamesRodape",
        "codigoMaterialRodape",
        "nomePacienteRodape",
        "descricaoMaterialRodape",
        "abreviaturaMaterialRodape",
        "codigoRequisicaoRodape",
        "descricaoRecipienteRodape",
        "descricaoEstacaoRodape",
        "nomeSocialPacienteRodape"
    };

    /**
     * Aliases returned by the appointment query; the model columns carry these names with a suffix
     * from 1 to QUANTIDADE_AGENDAMENTOS.
     */
    private static final String[] CAMPOS_AGENDAMENTO = {
        "codigoAgendamento",
        "dataHoraAgendamento",
        "situacaoAgendamento",
        "observacaoAgendamento",
        "codigoSalaAtendimento",
        "descricaoSalaAtendimento"
    };
            
    /**
     * Not final: adicionaColunasComprovante resets it to the rebuilt array length, 40 fields or 42
     * for alimentos, and both the block writing and the footer offset in imprimir depend on it.
     */
    private static int QTDE_CAMPOS_COMPROVANTE = ADICIONAIS_COMPROVANTE.length;

    private static final int QTDE_CAMPOS_RODAPE_COMPROVANTE = ADICIONAIS_RODAPE_COMPROVANTE.length;
    
    /**
     * Running totals for the alimentos proposal value; imprimir resets all three at the start of
     * each call so sums from an earlier call on the same instance do not carry over.
     */
    private BigDecimal acrescimoRequisicao = new BigDecimal(0); /* total da requisicao */
    private BigDecimal descontoRequisicao = new BigDecimal(0); /* total da requisicao */
    private BigDecimal totalRequisicaoProposta = new BigDecimal(0); /* total da requisicao */

    /**
     * Imprime o comprovante da requisição
     *
     * @param filial
     * @param requisicao
     * @throws SQLException
     * @throws java.io.IOException
     */
    public static synchronized void imprimir(String filial, String requisicao) throws SQLException, IOException {
        // A new instance per call gives fresh proposal totals. Five statements are opened because
        // criaRodape and the layout lookup keep result sets open while running further queries,
        // and JDBC closes a statement's current result set when it runs another query.
        ImprimirComprovante comprovante = new ImprimirComprovante();
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        Statement st4 = Conexao.getStatement();
        Statement st5 = Conexao.getStatement();
        try {
            // The configured base web code is used for the default filial; any other filial has
            // its own base looked up with st3.
            String baseWeb = Variaveis.codigoBaseWeb;
            if (!filial.equals(Variaveis.filialPadrao)) {
                baseWeb = buscaBaseWeb(st3, filial);
            }
            // Passes the global and local settings as arguments. isColetaWeb is false, so output
            // goes to a local printer and the returned byte array is discarded.
            comprovante.imprimir(filial, requisicao, false, st, st2, st3,
                    st4, st5, isAlimentos(), ParametrosGerais.getOrdemComprovante(),
                    ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getCasasPrecoExame(),
                    ParametrosGerais.getArredondamentoPrecoExame().ordinal(),
                    ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getQtdeExamesCC(),
                    ParametrosGerais.getColunasRodapeComprovante(), baseWeb, ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                    ParametrosGerais.getLayCodigo(), ParametrosLocais.getParametro("impressoraComprovante"),
                    ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(),
                    ParametrosGerais.isAgruparGuiasInterface(), ParametrosGerais.getAgruparInterface(),
                    ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getArredondamentoPrecoExame(),
                    ParametrosGerais.getTipoExportacaoInterface(), ParametrosGerais.getTuboPrimario(),
                    ParametrosLocais.getParametro("gerarEtiquetasComprovanteColeta"), ParametrosGerais.isOcultarApenasFaturamento());
        } finally {
            // Runs even when printing throws, so all five statements are released.
            Conexao.fecharStatement(st, st2, st3, st4, st5);
        }
    }

    private static synchronized String buscaBaseWeb(Statement st, String filial) throws SQLException {
        // Delegates to DBUtil using the caller's statement; its result feeds the requisition
        // access key.
        return DBUtil.buscaBaseWeb(st, filial);
    }

    /**
     * Imprime o comprovante da requisição
     *
     * @param filial Código da filial
     * @param requisicao Código da requisição
     * @param isColetaWeb Define se é uma coleta WEB
     * @param st Statement
     * @param st2 Statement
     * @param stResultSet Statement
     * @param st3 Statement
     * @param st4 Statement
     * @param isAlimentos se os exames pertencem a uma filial de alimentos ou
     * não
     * @param parametrosOrdenacaoComprovante ordem de impressão dos campos no
     * comprovante
     * @param parametrosOrdenarSetor se ordena os exames no comprovante por
     * setor
     * @param parametrosCasasPrecoExame número de Casas decimais que o sistema
     * irá utilizar nos cálculos do preço do exame no comprovante
     * @param parametrosArredondamentoPrecoExame tipo de arredondamento utilizado
     * para o preço do exame
     * @param parametrosPrecoMetodologia se o sistema utiliza preços por
     * metodologia de exame
     * @param qtdExamesCC quantidade de Exames por CC de Materiais
     * @param colunasRodapeComprovante quantidade de colunas de tubos no
     * comprovante
     * @param baseWeb Base Web para gerar a chave de acesso
     * @param digitosTuboFilial Quantidade de dígitos filial tubo serão
     * utilizadas
     * @param digitosTuboRequisicao Quantidade de dígitos requisicao tubo serão
     * utilizadas
     * @param digitosTuboTubo Quantidade de dígitos de tubo serão utilizadas
     * @param codigoLayoutPadrao Layout padrão para usar se não achar
     * @param impressoraComprovante Impressora selecionada para imprimir o
     * comprovante
     * @param tamanhoNomeImpressora Tamanho do nome da impressora
     * @param impressorasLocais Lista de impressoras instaladas no computador
     * @param agruparGuiasInterface Se agrupa as multiguias para a interface
     * @param agruparInteface Define como será feita a agrupamento do tubo na
     * requisição. Na mesma Interface/Curva ou de todas as Interfaces/Curvas.
     * @param tipoIntegracao Como é feita a integração do Laboratório Central e
     * Parceiro
     * @param arredondamentoPrecoExame Arredondamento utilizado no preço do
     * exame
     * @param tipoExportacaoInterface Tipo da exportação para interface. Normal
     * ou padrão.
     * @param isTuboPrimario Se utilizar tubo primário na geração dos tubos das
     * curvas
     * @param gerarEtiquetasComprovante Se gera etiquetas no comprovante com
     * base nos tubos
     * @param isOcultarApenasFaturamento Se é para ocultar os campos apenas de
     * faturamento
     * @return o PDF do comprovante na coleta web, senão um array vazio
     * @throws SQLException
     * @throws IOException
     */
    public synchronized byte[] imprimir(String filial, String requisicao, boolean isColetaWeb, Statement st, Statement st2, Statement stResultSet,
            Statement st3, Statement st4, boolean isAlimentos, String parametrosOrdenacaoComprovante, boolean parametrosOrdenarSetor,
            int parametrosCasasPrecoExame, int parametrosArredondamentoPrecoExame, boolean parametrosPrecoMetodologia, int qtdExamesCC,
            int colunasRodapeComprovante, String baseWeb, int digitosTuboFilial, int digitosTuboRequisicao,
            int digitosTuboTubo, int codigoLayoutPadrao, String impressoraComprovante, String tamanhoNomeImpressora,
            String[] impressorasLocais, boolean agruparGuiasInterface, int agruparInteface, String tipoIntegracao,
            RoundingMode arredondamentoPrecoExame, String tipoExportacaoInterface, boolean isTuboPrimario,
            String gerarEtiquetasComprovante, boolean isOcultarApenasFaturamento) 
    throws SQLException, IOException {
          
        // Both codes must parse as int, so a non-numeric filial or requisition throws
        // NumberFormatException before any SQL is built from their text.
        Integer.parseInt(filial);
        Integer.parseInt(requisicao);

        ImprimirComprovanteService service = 
                        null;

            // The service returns the main query text; buf holds it and is reused later for the
            // layout query.
            service = new ImprimirComprovanteService();                                
            
            
        StringBuilder buf = new StringBuilder(                
                service.imprimir(filial, requisicao, isAlimentos, parametrosOrdenacaoComprovante, parametrosOrdenarSetor, 
                parametrosCasasPrecoExame, parametrosArredondamentoPrecoExame, parametrosPrecoMetodologia, isOcultarApenasFaturamento));
        
        // Totals start at zero for every call; the filling loop adds to them line by line.
        acrescimoRequisicao = new BigDecimal(0);
        descontoRequisicao = new BigDecimal(0);
        totalRequisicaoProposta = new BigDecimal(0);

        // Caixa values keyed by column name; on each new line every key whose column exists in the
        // model is copied into it.
        HashMap<String, Object> hash = Impressao.buscaDadosLancamentoRequisicao(filial, requisicao, st);
        String datasParciais = Impressao.pegaDatasEntregaParcial(st, filial, requisicao);
        boolean semMaterial = Impressao.verificaExamesSemMaterial(st, filial, requisicao);
        // Arrays.toString renders the group as bracketed text such as "[12, 15]", which is what
        // the multiguiasRequisicao cells show.
        String multiguias = Arrays.toString(RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, false, false));
        if (multiguias == null) {
            multiguias = "";
        }

        // Rebuilds the static per-exam list and QTDE_CAMPOS_COMPROVANTE for the given mode; this
        // must come before any line is filled, because the filling methods and the footer offset
        // read both.
        String[] campos = adicionaColunasComprovante(Impressao.CAMPOS_COMPROVANTE, isAlimentos, qtdExamesCC, colunasRodapeComprovante);

        // Filial questions are appended after every generated column, so they do not shift the
        // exam or footer offsets; the perguntasRequisicao branch later fills them by name.
        String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(filial, st);
        if (perguntasFilial.length > 0) {
            campos = ArraysUtil.concatenar(campos, perguntasFilial);
        }

        String[] camposAgendamento = adicionaColunasAgendamento(new String[]{});
        // Final column order: requisition fields, exam blocks, footer blocks, medicine fields,
        // totalRequisicaoProposta, filial questions, caixa fields and 60 appointment columns (10
        // appointments of 6 fields).
        ModeloGridTable modeloDados = new ModeloGridTable(ArraysUtil.concatenar(ArraysUtil.concatenar(campos, Impressao.CAMPOS_LANCAMENTO_CAIXA),camposAgendamento));


        // When the query yields no row nothing is printed and an empty array is returned.
        ResultSet rs = stResultSet.executeQuery(buf.toString());
        if (rs.next()) {
            // Exam blocks start right after the requisition fields; the value is advanced by each
            // block written.
            int ultimaPosicao = Impressao.CAMPOS_COMPROVANTE.length; // Começa depois do ult campo do CAMPOS_COMPROVANTE
            int contador = 1;

            // Read from the first row only, before the loop moves the cursor; they choose the
            // layout later.
            String codigoConvenio = rs.getString("codigoConvenio");
            String codigoDestino = rs.getString("codigoDestino");

            // Count of exams in situation F, written to every quantidadeExameSemMaterial cell.
            int qtdeExames = RecepcaoUtil.getQtdeExamesSituacao(st2, filial, requisicao, "F");
            

            // One exam per line: every result row adds a line and its exam block always starts at
            // the same offset, giving names without suffix.
            if (qtdExamesCC <= 1) {
                do {
                    ultimaPosicao = Impressao.CAMPOS_COMPROVANTE.length;
                    // Appends an empty line sized to the model; all fills below target
                    // getRowCount() - 1, so this new line is always the one written.
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
                    // Caixa values are repeated on every line, so any line can feed a layout
                    // field.
                    if (!hash.isEmpty()) {
                        Set<String> set = hash.keySet();
                        for (String s : set) {
                            Object value = hash.get(s);
                            int pos = modeloDados.findColumn(s);
                            if (pos > -1) {
                                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                            }
                        }
                    }
                    // Requisition fields are written first and repeated on each line.
                    preencheValorCamposComprovante(st2, datasParciais, semMaterial, multiguias, rs, modeloDados, qtdeExames, baseWeb, digitosTuboFilial, digitosTuboRequisicao, tipoIntegracao);
                    // Writes this exam's block and returns the offset after it, which the next
                    // iteration discards by resetting.
                    ultimaPosicao = preencheValorCamposAdicionaisComprovante(st, filial, requisicao, rs, modeloDados, ultimaPosicao, qtdeExames, parametrosPrecoMetodologia, isAlimentos, arredondamentoPrecoExame, parametrosCasasPrecoExame);
                } while (rs.next());
            } else {
                // Several exams per line. With qtdExamesCC 3 and seven exams the lines hold 3, 3
                // and 1 exams, and the unused blocks of the last line stay null.
                boolean fimTabela = false;
                while (!fimTabela) {
                    modeloDados.addLine(new Object[modeloDados.getColumnCount()]);
                    if (!hash.isEmpty()) {
                        Set<String> set = hash.keySet();
                        for (String s : set) {
                            Object value = hash.get(s);
                            int pos = modeloDados.findColumn(s);
                            if (pos > -1) {
                                modeloDados.setValueAt(value, modeloDados.getRowCount() - 1, pos);
                            }
                        }
                    }
                    // Requisition fields are taken from the row that opens the line.
                    preencheValorCamposComprovante(st, datasParciais, semMaterial, multiguias, rs, modeloDados, qtdeExames, baseWeb, digitosTuboFilial, digitosTuboRequisicao, tipoIntegracao);
                    // Each pass writes one exam block and moves the cursor; the line closes after
                    // qtdExamesCC exams or when rs.next() returns false, whichever comes first.
                    while ((contador <= qtdExamesCC) && !fimTabela) {
                        ultimaPosicao = preencheValorCamposAdicionaisComprovante(st, filial, requisicao, rs, modeloDados, ultimaPosicao, qtdeExames, parametrosPrecoMetodologia, isAlimentos, arredondamentoPrecoExame, parametrosCasasPrecoExame);
                        fimTabela = !rs.next();
                        contador++;
                    }
                    // Only when another line follows are the counter and the block offset reset to
                    // the first exam block.
                    if (!fimTabela) {
                        contador = 1;
                        ultimaPosicao = Impressao.CAMPOS_COMPROVANTE.length;
                    }
                }
            }
            
            // For alimentos, adds the surcharge and subtracts the discount from the summed
            // proposal values, e.g. 100 + 10 - 5 = 105. BigDecimal.equals also compares scale, and
            // when both total and surcharge compare equal to ZERO the discount is not applied.
            if (isAlimentos && (!totalRequisicaoProposta.equals(BigDecimal.ZERO) 
            || !acrescimoRequisicao.equals(BigDecimal.ZERO))) /* total da requisicao */
                totalRequisicaoProposta = totalRequisicaoProposta.add(acrescimoRequisicao).subtract(descontoRequisicao);
            
            /* Faz a coluna que fica pelo codigo do recipiente */            
            int ultimaPosicaoAux = ultimaPosicao = Impressao.CAMPOS_COMPROVANTE.length + (QTDE_CAMPOS_COMPROVANTE * qtdExamesCC);
            // The footer starts after every exam block: with L requisition fields, 40 exam fields
            // and qtdExamesCC 2 it starts at L + 80, and each line restarts there. The footer also
            // writes the proposal total into the last line.
            geraColunaRodape(filial, requisicao, modeloDados, ultimaPosicao, qtdeExames, ultimaPosicaoAux, colunasRodapeComprovante, st, st2, st3, stResultSet, st4, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInteface, tipoExportacaoInterface, isTuboPrimario, gerarEtiquetasComprovante, isColetaWeb);

            // Runs once all lines exist, after the footer has been placed.
            Impressao.adicionaMedicamento(filial, requisicao, modeloDados, st);
            // Appointments are copied into every existing line, so this must follow the row loop.
            preencheCamposAgendamento(modeloDados, filial, requisicao, st);

            // Layout code chosen from the convenio and destino of the first row, with
            // codigoLayoutPadrao passed for when none is found.
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, codigoLayoutPadrao);
            // buf is cleared and reused; filial and layout code are concatenated into the layout
            // query.
            buf.delete(0, buf.length());
            buf.append("select lay_comprovante, lay_tipocomprovante from layout where fil_codigo = ");
            buf.append(filial);
            buf.append(" and lay_codigo = ");
            buf.append(codigoLayout);
            ResultSet rsLayout = st.executeQuery(buf.toString());


            // Prints only when a layout row exists with non-empty content and its type passes that
            // engine's own emptiness check: C through Gerador, T through Funcoes.textoVazio, D
            // through Relatorio. Anything else shows the error message instead.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_comprovante")) 
                && ((rsLayout.getString("lay_tipocomprovante").equals("C") 
                && !Gerador.vazio(rsLayout.getString("lay_comprovante"))) || 
                    (rsLayout.getString("lay_tipocomprovante").equals("T") 
                && !Funcoes.textoVazio(rsLayout.getString("lay_comprovante"))) 
                    || (rsLayout.getString("lay_tipocomprovante").equals("D") 
                && !Relatorio.vazio(rsLayout.getString("lay_comprovante")))) ) {

                String impressora = "";
                // Web collection never resolves a local printer; the name stays empty.
                if (!isColetaWeb) {
                    impressora = Impressao.comparaNomeImpressoraReduzido(impressoraComprovante, tamanhoNomeImpressora, impressorasLocais);
                }

                // C: Gerador report. For web collection its report is returned as PDF bytes and
                // the preview flag is never set.
                if (rsLayout.getString("lay_tipocomprovante").equals("C")) {
                    Gerador gerador = new Gerador(parametrosCasasPrecoExame, arredondamentoPrecoExame);
                    gerador.setImpressora(!isColetaWeb ? Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais) : "");
                    String layComprovante = rsLayout.getString("lay_comprovante");
                    gerador.executar(layComprovante, modeloDados, null, false, true, isColetaWeb);

                    if (isColetaWeb) {
                        return Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layComprovante);
                    }

                    gerador.setPreVisualizar(Boolean.TRUE);
                } else if (rsLayout.getString("lay_tipocomprovante").equals("T")) {
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressoraComprovante, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
                    termica.setDados(modeloDados);
                    termica.imprimir(rsLayout.getString("lay_comprovante"));
                } else {
                    // D: matricial report with one item per model line, in line order.
                    Relatorio rel = new Relatorio();
                    rel.setCabecalhoRodape(rsLayout.getString("lay_comprovante"), modeloDados);
                    for (int i = 0; i < modeloDados.getRowCount(); i++) {
                        rel.addItem(modeloDados.getLine(i));
                    }
                    ImpressaoRelatorio ip = new ImpressaoRelatorio(impressora);
                    // terminar runs only after a successful print, when local settings
                    // impressaoLaserMapa and impressaoFinalizarMapa are both "1", and only for a
                    // report that is not a coupon.
                    if (ip.imprimir(rel)) {
                        if (ParametrosLocais.getParametro("impressaoLaserMapa") != null && ParametrosLocais.getParametro("impressaoFinalizarMapa") != null) {
                            if (ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1") && ParametrosLocais.getParametro("impressaoFinalizarMapa").equalsIgnoreCase("1")) {
                                if (!rel.isCupom()) { // Nao deve chamar o terminar na impressora termica
                                    ip.terminar();
                                }
                            }
                        }
                    }
                }
            } else {
                // Shown when no layout matches or its content is empty; no output is produced.
                Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
            }
            rsLayout.close();
        }
        rs.close();
        st.close();        
        // An empty array tells a web caller that nothing was produced as PDF.
        return new byte[0];

    }            
    
    /**
     * Alimentos mode comes from the type of the default filial being "A", not from the filial
     * being printed.
     */
    private static boolean isAlimentos(){
        
        return Variaveis.tipoFilialPadrao.equals("A");
        
        
    }

    private void geraColunaRodape(String filial, String requisicao, ModeloGridTable modeloDados, int ultimaPosicao, int qtdeExames, int ultimaPosicaoAux, int colunas, Statement st, Statement st2, Statement st3, Statement st4, Statement st5,
            boolean agruparGuiasInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, String tipoExportacaoInterface, boolean isTuboPrimario, String gerarEtiquetasComprovante, boolean isColetaWeb) throws SQLException {
        // With no tube columns the list is not built, but the proposal total below is still
        // written.
        if (colunas >= 1) {
            // montar primeiro o rodape para depois preenche-lo
            ArrayList listaRodape = criaRodape(filial, requisicao, st, st2, st3, st4, st5, agruparGuiasInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface, tipoExportacaoInterface, isTuboPrimario, gerarEtiquetasComprovante, isColetaWeb);

            for (int linha = 0; linha < modeloDados.getRowCount(); linha++) {
                // preenche as colunas selecionadas em todas as linhas, ate que os tubos acabem
                for (int i = 0; (i < colunas) && (listaRodape.size() > 0); i++) {
                    // Tubes are taken from the head of the list, so the order built by criaRodape
                    // decides which line each lands on.
                    String[] c = (String[]) listaRodape.remove(0);
                    // Maps each footer field name to its slot in the tube entry; every branch
                    // advances the cursor by one, so a block always spans ten columns.
                    for (int j = 0; j < QTDE_CAMPOS_RODAPE_COMPROVANTE; j++) {
                        if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("codigoTuboRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_CODIGO], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("codigosExamesRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_EXAME], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("nomePacienteRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_PACIENTE], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("nomeSocialPacienteRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_PACIENTE_NOME_SOCIAL], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("codigoMaterialRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_CODIGO_MATERIAL], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("descricaoMaterialRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_DESCRICAO_MATERIAL], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("abreviaturaMaterialRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_ABREVIATURA], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("codigoRequisicaoRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_REQUISICAO_TUBO], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("descricaoRecipienteRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_RECIPIENTE], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("descricaoEstacaoRodape")) {
                            modeloDados.setValueAt(c[RODAPE_COLUNA_ESTACAO], linha, ultimaPosicao++);
                        } else if (ADICIONAIS_RODAPE_COMPROVANTE[j].equals("quantidadeExameSemMaterial")) {
                            modeloDados.setValueAt(qtdeExames, linha, ultimaPosicao++);
                        } else {
                            modeloDados.setValueAt("", linha, ultimaPosicao++);
                        }
                    }
                }
                // Next line writes its tubes into the same footer columns.
                ultimaPosicao = ultimaPosicaoAux;
            }
        }

        // The proposal total goes to the last line only; adicionaColunasComprovante always
        // generates this column.
        if (modeloDados.findColumn("totalRequisicaoProposta") != -1) /* total da requisicao */
            modeloDados.setValueAt(totalRequisicaoProposta, modeloDados.getRowCount() - 1, modeloDados.findColumn("totalRequisicaoProposta"));
        
    }

    /**
     * Writes one exam block into the last line from ultimaPosicao and returns the position after
     * it, ultimaPosicao + QTDE_CAMPOS_COMPROVANTE. Field names are matched by substring; fields
     * with no special case are read from the result set under their own name.
     */
    private int preencheValorCamposAdicionaisComprovante(Statement st, String filial, String requisicao, ResultSet rs, ModeloGridTable modeloDados, int ultimaPosicao, int qtdeExames, boolean precoMetodologia, boolean isAlimentos, RoundingMode arredondamentoPrecoExame, int parametrosCasasPrecoExame) throws SQLException {
        // Preenche os campos adicionais de cada exame
        for (int j = 0; j < QTDE_CAMPOS_COMPROVANTE; j++) {
            if (ADICIONAIS_COMPROVANTE[j].indexOf("ambExame") > -1) {                
                // AMB code looked up from exam, material, convenio and method, using the
                // method-based price setting.
                modeloDados.setValueAt(Impressao.pegaAMB(st, filial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), rs.getString("codigoConvenio"), rs.getString("codigoMetodo"), precoMetodologia), modeloDados.getRowCount() - 1, ultimaPosicao++);
            } else if (ADICIONAIS_COMPROVANTE[j].indexOf("descricaoSituacaoExame") > -1) {
                // Situation code turned into its description by Tipos.
                modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString("descricaoSituacaoExame")), modeloDados.getRowCount() - 1, ultimaPosicao++);
            } else if (ADICIONAIS_COMPROVANTE[j].indexOf("valorExameConvenio") > -1) {                
                // Convenio price is computed per exam rather than read from the query; codes are
                // read with getInt, so a NULL column arrives as 0.
                modeloDados.setValueAt(ExameUtil.calculaPrecoExameConvenio( st, filial, rs.getString("codigoExame"), rs.getInt("codigoMaterial"), rs.getInt("codigoConvenio"), Integer.parseInt(requisicao), null, rs.getInt("codigoMetodo"), precoMetodologia, arredondamentoPrecoExame, parametrosCasasPrecoExame), modeloDados.getRowCount() - 1, ultimaPosicao++);
            } else if (ADICIONAIS_COMPROVANTE[j].indexOf("quantidadeExameSemMaterial") > -1) {
                modeloDados.setValueAt(qtdeExames, modeloDados.getRowCount() - 1, ultimaPosicao++);
            } else if (isAlimentos && possuiCampos(ADICIONAIS_COMPROVANTE[j], "codigoGrupoPrincipal")) {
                modeloDados.setValueAt(rs.getString("codigoGrupoPrincipal"), modeloDados.getRowCount() - 1, ultimaPosicao++);
            } else if (isAlimentos && possuiCampos(ADICIONAIS_COMPROVANTE[j], "descricaoGrupoPrincipal")) {
                modeloDados.setValueAt(rs.getString("descricaoGrupoPrincipal"), modeloDados.getRowCount() - 1, ultimaPosicao++);
            } else if (isAlimentos && possuiCampos(ADICIONAIS_COMPROVANTE[j], "valorExameProposta")){
                // Each exam's proposal value is summed before it is shown: exams worth 40 and 60
                // bring the total to 100 before surcharge and discount are applied in imprimir.
                totalRequisicaoProposta = totalRequisicaoProposta.add(rs.getBigDecimal("valorExameProposta"));
                modeloDados.setValueAt(                        
                        rs.getString("valorExameProposta")
                        , modeloDados.getRowCount() - 1, ultimaPosicao++);
            } else {
                modeloDados.setValueAt(rs.getObject(ADICIONAIS_COMPROVANTE[j]), modeloDados.getRowCount() - 1, ultimaPosicao++);
            }
        }
        return ultimaPosicao;
    }

    private static boolean possuiCampos(String linha, String campo){
        // Substring test, so a field name that merely contains campo also matches.
        return linha.indexOf(campo) > -1;
    }
            
    /**
     * Fills columns 0 to CAMPOS_COMPROVANTE.length - 1 of the last line, matching
     * Impressao.CAMPOS_COMPROVANTE one to one; coded values become text through Tipos.
     */
    private void preencheValorCamposComprovante(Statement st, String datasParciais, boolean semMaterial, String multiguias, ResultSet rs, ModeloGridTable modeloDados, int qtdeExames, String baseWeb, int digitosTuboFilial, int digitosTuboRequisicao, String tipoIntegracao) throws SQLException {
        // Preenche campos da requisicao
        for (int i = 0; i < Impressao.CAMPOS_COMPROVANTE.length; i++) {
            // A value DBUtil.campoNull treats as null becomes "" and skips every special case
            // below, so a null surcharge or discount keeps the zero set by imprimir.
            if (DBUtil.campoNull(rs.getString(Impressao.CAMPOS_COMPROVANTE[i]))) {
                modeloDados.setValueAt("", modeloDados.getRowCount() - 1, i);
            } else if (!Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("tipoLogradouroConvenioRepasse")
                    && !Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("tipoLogradouroConvenio")
                    && !Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente")
                    && !Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("tipoLogradouroPaciente")
                    && !Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("tipoLogradouroResponsavelRequisicao")
                    && !Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                // Sex, colour, civil status, exam situation and payment type codes are translated
                // by Tipos; some names are compared ignoring case, others exactly.
                if (Impressao.CAMPOS_COMPROVANTE[i].equals("sexoPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoSexo(rs.getString(Impressao.CAMPOS_COMPROVANTE[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("corPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoCor(rs.getString(Impressao.CAMPOS_COMPROVANTE[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("estadoCivilPaciente")) {
                    modeloDados.setValueAt(Tipos.tipoEstadoCivil(rs.getString(Impressao.CAMPOS_COMPROVANTE[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("descricaoSituacaoExame")) {
                    modeloDados.setValueAt(Tipos.tipoSituacaoExame(rs.getString(Impressao.CAMPOS_COMPROVANTE[i])), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equalsIgnoreCase("tipoUltimoPagamentoRequisicao")) {
                    modeloDados.setValueAt(Tipos.tipoPagamento(rs.getString("tipoUltimoPagamentoRequisicao")), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("datasEntregaParcialRequisicao")) {
                    // Values computed once per requisition in imprimir and repeated on every line.
                    modeloDados.setValueAt(datasParciais, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("existeExamesSemMaterial")) {
                    modeloDados.setValueAt(semMaterial, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("multiguiasRequisicao")) {
                    modeloDados.setValueAt(multiguias, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("tipoIntegracaoEntreFiliais")) {
                    modeloDados.setValueAt(Tipos.tipoIntegracao(tipoIntegracao), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("quantidadeExameSemMaterial")) {
                    modeloDados.setValueAt(qtdeExames, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("perguntasrequisicao")) {
                    int coluna = achaColunaPerguntasRequisicao(modeloDados);
                    Map<String, Object> perguntasRequisicao = null;
                    if (coluna > -1) {
                        perguntasRequisicao = Resultado.getCamposResultado(rs.getObject(Impressao.CAMPOS_COMPROVANTE[i]).toString());
                        for (Object p : perguntasRequisicao.keySet()) {
                            modeloDados.insertColumn((String) p);
                            String resposta = (String) perguntasRequisicao.get((String) p);
                            modeloDados.setValueAt(resposta, modeloDados.getRowCount() - 1, modeloDados.findColumn((String) p));
                        }
                    }
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("idadeRequisicaoPaciente")) {
                    // Age stored as a PostgreSQL interval is formatted as text.
                    modeloDados.setValueAt(Funcoes.getIntervaloParaString((PGInterval) rs.getObject(Impressao.CAMPOS_COMPROVANTE[i]), null), modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("valoracrescimorequisicao")) { /* total da requisicao */
                    // Surcharge and discount are kept for the alimentos total instead of being
                    // written to their own cells.
                    acrescimoRequisicao = rs.getBigDecimal("valorAcrescimoRequisicao");
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("valordescontorequisicao")) { /* total da requisicao */
                    descontoRequisicao = rs.getBigDecimal("valorDescontoRequisicao");
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("chaveAcessoRequisicao")) {
                    // Access key built from filial, requisition, web password and base web, with
                    // the filial and requisition digit counts.
                    String chaveAcesso = ResultadosUtil.getChaveAcessoRequisicao(st, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), rs.getString("senhaWebRequisicao"), baseWeb, digitosTuboFilial, digitosTuboRequisicao);
                    modeloDados.setValueAt(chaveAcesso, modeloDados.getRowCount() - 1, i);
                } else if (Impressao.CAMPOS_COMPROVANTE[i].equals("perguntasRequisicao")) {
                    if (!Funcoes.textoVazio(rs.getString("perguntasRequisicao"))) {
                        Map<String, Object> respostasRequisicao = Resultado.getCamposResultado(rs.getString("perguntasRequisicao"));
                        for (Map.Entry<String, Object> resposta : respostasRequisicao.entrySet()) {
                            if (modeloDados.findColumn(resposta.getKey()) > -1) {
                                modeloDados.setValueAt(resposta.getValue(), modeloDados.getRowCount() - 1, modeloDados.findColumn(resposta.getKey()));
                            }
                        }
                    }
                } else {
                    modeloDados.setValueAt(rs.getObject(Impressao.CAMPOS_COMPROVANTE[i]), modeloDados.getRowCount() - 1, i);
                }
            } else {
                // Street-type codes of convenio, patient, responsible and doctor addresses are
                // replaced by their description.
                modeloDados.setValueAt(Tipos.tipoLogradouroDescricao(rs.getString(Impressao.CAMPOS_COMPROVANTE[i])), modeloDados.getRowCount() - 1, i);
            }
        }
    }

    private static boolean isPermitirAdicionarRegistro(ArrayList listaGrupoExame, String codigoGrupoPrincipal) {
        // True when the code is null or not yet present in the list.
        return !listaGrupoExame.contains(codigoGrupoPrincipal) || isNull(codigoGrupoPrincipal);
    }

    private static boolean isNull(String s) {
        return s == null;
    }

    /**
     * Adiciona as colunas necessárias no comprovante
     *
     * @param campos Array com os campos do comprovante
     * @return Array com as novas colunas do comprovante
     */
    public static String[] adicionaColunasComprovante(String[] campos) {
        // Reads alimentos mode, exams per line and footer columns from the global settings and
        // rebuilds the same static state as the full overload.
        return adicionaColunasComprovante(campos, isAlimentos(), ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante());
    }

    /**
     * Adiciona as colunas necessárias no comprovante
     *
     * @param campos Array com os campos do comprovante
     * @param isAlimentos se os exames pertencem a uma filial de alimentos ou
     * não
     * @param qtdExamesCC quantidade de Exames por CC de Materiais
     * @param colunasRodapeComprovante quantidade de colunas de tubos no
     * comprovante
     * @return Array com as novas colunas do comprovante
     */
    public static String[] adicionaColunasComprovante(String[] campos, boolean isAlimentos, int qtdExamesCC, int colunasRodapeComprovante) {
        // Rebuilt from scratch on every call, so the alimentos fields are added once per call and
        // valorExameProposta is always present. Example: with L fields, qtdExamesCC 2, three
        // footer columns and no alimentos, the result has L + 80 + 30 + medicine + 1 names, such
        // as codigoExame1, codigoExame2 and codigoTuboRodape3.
        ADICIONAIS_COMPROVANTE = new String[]{
            "descricaoExameSemAcento",
            "codigoExame",
            "descricaoExame",
            "ambExame",
            "chExame",
            "valorExame",
            "valorMateriaisExame",
            "tempoJejumExame",
            "descricaoMaterial",
            "codigoMaterial",
            "abreviaturaMaterial",
            "dataColetaExame",
            "horaColetaExame",
            "usuarioColetaExame",
            "descricaoPrazo",
            "codigoPrazo",
            "codigoMetodo",
            "situacaoExame",
            "descricaoSituacaoExame",
            "descricaoMetodo",
            "materialInformadoExame",
            "dataEntregaExame",
            "horaEntregaExame",
            "valorCH",
            "autorizacaoExame",
            "observacaoPrazoCarenciaExame",
            "valorExameConvenio",
            "codigoSetorExame",
            "custoCBHPMExame",
            "ucoCBHPMExame",
            "valorPorteCBHPMExame",
            "porteCHBPMExame",
            "materialExternoExame",
            "descricaoSetorExame",
            "abreviaturaSetorExame",
            "soaExame",
            "coaExame",
            "urgenteExame",
            "certificadoInmetroExame",
            "valorExameProposta" /* total da requisicao */            
        };            
        
        // Alimentos adds codigoGrupoPrincipal and descricaoGrupoPrincipal, making 42 fields per
        // exam block.
        if(isAlimentos)
            ADICIONAIS_COMPROVANTE = ArraysUtil.concatenar(ADICIONAIS_COMPROVANTE, new String[]{"codigoGrupoPrincipal", "descricaoGrupoPrincipal"});

        // Shared with preencheValorCamposAdicionaisComprovante and with the footer offset computed
        // in imprimir.
        QTDE_CAMPOS_COMPROVANTE = ADICIONAIS_COMPROVANTE.length;

        String[] medicamento = Impressao.getCamposMedicamento();

        // Sized for one name set per exam block, ten names per footer column and the medicine
        // fields.
        String[] novo = new String[campos.length
                + (QTDE_CAMPOS_COMPROVANTE * qtdExamesCC)
                + (QTDE_CAMPOS_RODAPE_COMPROVANTE * colunasRodapeComprovante)
                + medicamento.length];
        int i;    
        for (i = 0; i < campos.length; i++) {
            novo[i] = campos[i];
        }    
        int ultimaPosicao = campos.length;
        int contador = 1;
        // A single exam block keeps plain names; more blocks get suffixes 1..N so a layout can
        // address each exam on the line.
        if (qtdExamesCC <= 1) {            
            for (i = 0; i < QTDE_CAMPOS_COMPROVANTE; i++) { // acrescenta array com QTDE_CAMPOS_COMPROVANTE
                novo[ultimaPosicao++] = ADICIONAIS_COMPROVANTE[i];
            }
        } else {            
            while (contador <= qtdExamesCC) {
                for (i = 0; i < QTDE_CAMPOS_COMPROVANTE; i++) { // acrescenta array com QTDE_CAMPOS_COMPROVANTE
                    novo[ultimaPosicao++] = ADICIONAIS_COMPROVANTE[i] + String.valueOf(contador);
                }
                contador++;
            }
        }
        contador = 1;           
        // Footer names follow the same rule: plain for one column, suffixed 1..N for more.
        if (colunasRodapeComprovante <= 1) {            
            for (i = 0; i < QTDE_CAMPOS_RODAPE_COMPROVANTE; i++) {
                novo[ultimaPosicao++] = ADICIONAIS_RODAPE_COMPROVANTE[i];
            }
        } else { 
            while (contador <= colunasRodapeComprovante) {
                for (i = 0; i < QTDE_CAMPOS_RODAPE_COMPROVANTE; i++) { // acrescenta array com QTDE_CAMPOS_RODAPE_COMPROVANTE
                    novo[ultimaPosicao++] = ADICIONAIS_RODAPE_COMPROVANTE[i] + String.valueOf(contador);
                }
                contador++;
            }
        }
            
        for (String s : medicamento) {
            novo[ultimaPosicao++] = s;
        }
        
        // totalRequisicaoProposta is always the last generated name.
        novo = ArraysUtil.concatenar(novo, new String[]{"totalRequisicaoProposta"}); /* total da requisicao */
        
        return novo;
    }

    /**
     * Builds the footer tube list: one String[14] per physical tube, each listing the exams it
     * holds. Exams are merged into an existing tube of the same code and sector while capacity
     * allows, curve exams print the tubes of their split exams, and tube links may be recorded
     * when gerarEtiquetasComprovante is "1".
     */
    private static ArrayList criaRodape(String filial, String requisicao, Statement st1, Statement st2, Statement st3, Statement st4, Statement st5,
            boolean agruparGuiasInteface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
            int agruparInterface, String tipoExportacaoInterface, boolean isTuboPrimario, String gerarEtiquetasComprovante,
            boolean isColetaWeb) throws SQLException {
        ResultSet rsRodape = null;

        // The whole multiguia group is read when grouping is set by the caller or DBUtil reports
        // it for this requisition.
        boolean agruparMultiguia = agruparGuiasInteface || (DBUtil.requisicaoAgrupaMultiguiasLabExterno(st1, filial, requisicao));

        // The principal guide is the lowest number among this requisition and its group:
        // requisition 15 with group 12 and 15 gives 12. It replaces the requisition in tube codes
        // when agruparGuiasInteface is on.
        String multiguiaPrincipal = requisicao;
        Integer[] multiguia = RecepcaoUtil.verificaMultiGuias(st1, filial, requisicao, true);
        StringBuilder multiguias = new StringBuilder("");
        for (Integer i : multiguia) {
            if (i < Integer.parseInt(multiguiaPrincipal)) {
                multiguiaPrincipal = String.valueOf(i);
            }
            if (multiguias.length() > 0) {
                multiguias.append(", ");
            }
            multiguias.append(String.valueOf(i));
        }

        // One row per exam with its default recipient, material, patient, station and sector;
        // ordering by sector, recipient, material and quantity builds the list sector by sector
        // and tube by tube.
        StringBuilder buf = new StringBuilder("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, b.rco_qtde, b.rco_volume, ");
        buf.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, a.exr_situacao, ");
        buf.append("'' as descricaoSituacaoExame, c.rec_descricao, estacao.est_descricao, es.set_codigo, COALESCE(a.exr_codigoapoiado, '') as exr_codigoapoiado, ");
        buf.append(" f.pac_nomesocial ");
        buf.append("from examerequisicao a ");
        buf.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
        buf.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
        buf.append("left join recipcoleta b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
        buf.append("left join recipientes c on a.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
        buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
        buf.append("left join examematcoleta g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
        buf.append("left join examesetor es on a.fil_codigo = es.fil_codigo and upper(a.exa_codigo) = upper(es.exa_codigo) ");
        buf.append("left join estacoes estacao on e.est_codigo = estacao.est_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        // Either the comma-separated group or only this requisition.
        buf.append(" and a.req_codigo IN (").append(agruparMultiguia ? multiguias : requisicao).append(") ");
        buf.append(" and (a.exr_excluido = false or a.exr_excluido is null) and (e.req_excluida = false or e.req_excluida is null) ");
        buf.append(" order by es.set_codigo, b.rec_codigo, a.mco_codigo, b.rco_qtde, a.exa_codigo ");
        
        rsRodape = st1.executeQuery(buf.toString());

        ArrayList lista = new ArrayList();
        try { // em caso de erro desfaz os comandos gravados

            while (rsRodape.next()) {
                // Copies of the tube needed for this exam; a NULL quantity means one.
                int qtde = DBUtil.campoNull(rsRodape.getString("rco_qtde")) ? 1 : rsRodape.getInt("rco_qtde");

                // Tube codes to print for this exam, in insertion order; it starts with the exam's
                // own recipient, whose NULL code is read as 0 by getInt.
                LinkedHashMap<Integer, String> tubosParaImprimir = new LinkedHashMap<>();
                tubosParaImprimir.put(rsRodape.getInt("rec_codigo"), rsRodape.getString("rec_descricao"));

                buf.setLength(0);
                buf.append("select emi_curva, int_codigo from examematinterface ");
                buf.append("where fil_codigo = ").append(filial);
                buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rsRodape.getString("exa_codigo"))).append("' ");
                buf.append(" and mco_codigo = ").append(rsRodape.getString("mco_codigo"));

                // With type P only the default interface links are considered.
                if (tipoExportacaoInterface.equals("P")) // C- Interface Normal P - Integração Padrão
                {
                    buf.append(" and emi_padrao = true ");
                }

                ResultSet rsCurva = st2.executeQuery(buf.toString());

                ArrayList<Integer> interfacesParaCurvaTemp = new ArrayList<>();
                while (rsCurva.next()) {
                    // Only interfaces flagged as curve are kept.
                    if ((rsCurva.getBoolean("emi_curva"))) {
                        interfacesParaCurvaTemp.add(rsCurva.getInt("int_codigo"));
                    }
                }

                // A curve exam prints the tubes of its split exams instead of its own.
                if (!interfacesParaCurvaTemp.isEmpty()) {
                    tubosParaImprimir.clear();
                } // Não imprime o tubo principal se caso for curva

                for (int int_codigo : interfacesParaCurvaTemp) {
                    buf.delete(0, buf.length());
                    // Split exam/material pairs of the curve for this interface; each pair's
                    // recipients are added in rec_codigo order, skipping codes already listed.
                    buf.append("select exa_kodigo, mco_kodigo from examematintdesmembrar ");
                    buf.append("where fil_codigo = ").append(filial);
                    buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rsRodape.getString("exa_codigo"))).append("' ");
                    buf.append(" and mco_codigo = ").append(rsRodape.getString("mco_codigo"));
                    buf.append(" and int_codigo = ").append(int_codigo);

                    rsCurva = st3.executeQuery(buf.toString());

                    while (rsCurva.next()) {
                        buf.setLength(0);
                        buf.append("select a.rec_codigo, c.rec_descricao ");
                        buf.append("from ");
                        buf.append("recipcoleta a ");
                        buf.append("join recipientes c on c.fil_codigo = a.fil_codigo and c.rec_codigo = a.rec_codigo ");
                        buf.append("where a.fil_codigo = ").append(filial);
                        buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rsCurva.getString("exa_kodigo"))).append("'");
                        buf.append(" and a.mco_codigo = ").append(rsCurva.getString("mco_kodigo"));

                        // agruparInterface 0 limits the recipients to those flagged for the
                        // interface.
                        if (agruparInterface == 0) {
                            buf.append(" and a.rco_interface = true ");
                        }

                        buf.append(" order by a.rec_codigo ");

                        ResultSet rsTubos = st4.executeQuery(buf.toString());
                        while (rsTubos.next()) {
                            if (!tubosParaImprimir.containsKey(rsTubos.getInt("rec_codigo")))
                                tubosParaImprimir.put(rsTubos.getInt("rec_codigo"), rsTubos.getString("rec_descricao"));
                        }
                        rsTubos.close();
                    }

                }

                for (int tuboParaImprimir : tubosParaImprimir.keySet()) {
                    String descricaoTubo = tubosParaImprimir.get(tuboParaImprimir);
                    int pos = -1;
                    // Each copy is placed on its own, so a later copy may merge into the entry the
                    // first one created. With capacity 5, volume 3 and qtde 2, the first pass
                    // creates an entry with volume 3; the second finds it, 5 - 3 < 3, and a second
                    // entry is appended.
                    for (int i = 0; i < qtde; i++) {
                        // Searches the whole list by tube code and sector, ignoring the sector
                        // when isTuboPrimario.
                        pos = localizar(0, rsRodape.getInt("set_codigo"), String.valueOf(tuboParaImprimir), lista, RODAPE_COLUNA_CODIGO, isTuboPrimario);
                        String codigoRequisicaoMultiguia = agruparGuiasInteface ? multiguiaPrincipal : null;
                        // Barcode made of filial, requisition (the principal guide when
                        // agruparGuiasInteface) and tube code, each passed through
                        // Funcoes.preencheZero with its configured digit count.
                        String codigoTubo = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero(codigoRequisicaoMultiguia == null ? rsRodape.getString("req_codigo") : codigoRequisicaoMultiguia, digitosTuboRequisicao) + Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo);
                        
                        if (pos > -1) {
                            // Merges into the entry found, or into a later one or a new one when
                            // capacity runs out.
                            adicionaTubo(lista, pos, String.valueOf(tuboParaImprimir), rsRodape.getString("exa_codigo"), rsRodape.getString("mco_codigo"), rsRodape.getString("mco_descricao"), rsRodape.getString("mco_abreviatura"), String.valueOf(qtde), rsRodape.getString("rco_volume"), rsRodape.getString("rec_capacidade"), codigoTubo, rsRodape.getString("pac_nome"), descricaoTubo, rsRodape.getString("est_descricao"), rsRodape.getString("set_codigo"), rsRodape.getString("pac_nomesocial"), isTuboPrimario);
                        } else {
                            lista.add(new String[]{String.valueOf(tuboParaImprimir), rsRodape.getString("exa_codigo"), rsRodape.getString("mco_codigo"), rsRodape.getString("mco_descricao"), rsRodape.getString("mco_abreviatura"), String.valueOf(qtde), rsRodape.getString("rco_volume"), rsRodape.getString("rec_capacidade"), codigoTubo, rsRodape.getString("pac_nome"), descricaoTubo, rsRodape.getString("est_descricao"), rsRodape.getString("set_codigo"), rsRodape.getString("pac_nomesocial")});
                        }
                
                        // With gerarEtiquetasComprovante "1", a link row is inserted only when
                        // none exists for the same exam, material, requisition, recipient and
                        // printed tube; the barcode goes to ere_codigoapoiado and the type is C.
                        if (gerarEtiquetasComprovante != null && gerarEtiquetasComprovante.equalsIgnoreCase("1")) {
                            StringBuilder bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
                            bui.append("where fil_codigo = ");
                            bui.append(filial);
                            bui.append(" and exa_codigo = '");
                            bui.append(StringUtil.textoDB(rsRodape.getString("exa_codigo")));
                            bui.append("' and mco_codigo =  ");
                            bui.append(rsRodape.getString("mco_codigo"));
                            bui.append(" and req_codigo = ");
                            bui.append(rsRodape.getString("req_codigo"));
                            bui.append(" and rec_codigo = ");
                            bui.append(rsRodape.getString("rec_codigo"));
                            bui.append(" and rec_kodigo = ");
                            bui.append(String.valueOf(tuboParaImprimir));

                            ResultSet result = st5.executeQuery(bui.toString());
                            if (result.next() && result.getInt("contagem") <= 0) {
                                bui.delete(0, bui.length());
                                bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
                                bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
                                bui.append(filial);
                                bui.append(", '");
                                bui.append(StringUtil.textoDB(rsRodape.getString("exa_codigo")));
                                bui.append("', ");
                                bui.append(rsRodape.getString("mco_codigo"));
                                bui.append(", ");
                                bui.append(rsRodape.getString("req_codigo"));
                                bui.append(", ");
                                bui.append(rsRodape.getString("rec_codigo"));
                                bui.append(", '").append("C").append("',");
                                bui.append(String.valueOf(tuboParaImprimir));
                                bui.append(", '");
                                bui.append(codigoTubo).append("' ");
                                bui.append(")");
                                
                                // Runs the insert through Conexao for this filial; outside web
                                // collection Conexao.arquivaSQL is then called.
                                Conexao.execute(filial, st5, bui.toString());  
                                if(!isColetaWeb)
                                    Conexao.arquivaSQL();
                            }
                        }
                    }
                }
            }   

        } catch (Exception e) {
            // Any exception, including SQL errors in the nested queries, calls Conexao.anulaSQL
            // outside web collection and is reported; the tubes gathered so far are still
            // returned.
            if(!isColetaWeb)
                Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImprimirComprovante: 627");
        }
        return lista;
    }

    /**
     * Returns the first index from posini whose column equals tubo and whose sector is numeric and
     * equal to setor, or any sector when isTuboPrimario; -1 when nothing matches or posini is at
     * or past the end.
     */
    private static int localizar(int posini, int setor, String tubo, ArrayList lista, int coluna, boolean isTuboPrimario) {
        int retorno = -1;
        if ((posini >= lista.size()) || lista.isEmpty()) {
            return retorno;
        }
        String[] o;
        for (int i = posini; i < lista.size(); i++) {
            o = (String[]) lista.get(i);
            if ((o[coluna] != null) && o[coluna].equals(tubo)) {
                if (isTuboPrimario || (Funcoes.isNumeric(o[RODAPE_COLUNA_SETOR]) && (Integer.parseInt(o[RODAPE_COLUNA_SETOR]) == setor))) {
                    retorno = i;
                    break;
                }
            }
        }
        return retorno;
    }

    /**
     * Adds the exam to the entry at pos if its remaining space fits the exam volume; otherwise
     * tries the next matching entry recursively and finally appends a new one. Example: capacity
     * 10, used 6, new 3 fits, used becomes "9.0" and the exam code is appended after a space; a
     * further 3 would not fit (1 < 3).
     */
    private static ArrayList adicionaTubo(ArrayList lista, int pos, String tubo, String exame, String codigoMaterial, String descricaoMaterial, String abrv, String qtde, String volume, String capacidade, String codigoRequisicaoTubo, String nomePaciente, String recipiente, String descricaoEstacao, String setor, String nomeSocialPaciente, boolean isTuboPrimario) {
        String[] s = (String[]) lista.get(pos);
        double capacity = 0, volumeUtilizado = 0, novoVolume = 0;

        if (Funcoes.isNumeric(s[RODAPE_COLUNA_CAPACIDADE])) {
            capacity = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_CAPACIDADE]));
        }

        if (Funcoes.isNumeric(s[RODAPE_COLUNA_VOLUME])) {
            volumeUtilizado = Double.parseDouble(Funcoes.limpaDecimal(s[RODAPE_COLUNA_VOLUME]));
        }

        if (Funcoes.isNumeric(volume)) {
            novoVolume = Double.parseDouble(volume);
        }

        // Capacity 0, including a non-numeric one, accepts any volume; a negative capacity never
        // accepts.
        if ((capacity == 0) || (((capacity > 0) && ((capacity - volumeUtilizado) >= novoVolume)))) {
            s[RODAPE_COLUNA_VOLUME] = String.valueOf(volumeUtilizado + novoVolume);
            s[RODAPE_COLUNA_EXAME] = s[RODAPE_COLUNA_EXAME] + " " + exame;
        } else {
            // The sector text must parse as int here to continue the search past pos.
            pos = localizar(pos + 1, Integer.parseInt(setor), tubo, lista, RODAPE_COLUNA_CODIGO, isTuboPrimario);
            if (pos < 0) {
                // The new entry starts with this exam's own volume, quantity and barcode.
                lista.add(new String[]{tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, descricaoEstacao, setor, nomeSocialPaciente});
            } else {
                lista = adicionaTubo(lista, pos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume, capacidade, codigoRequisicaoTubo, nomePaciente, recipiente, descricaoEstacao, setor, nomeSocialPaciente, isTuboPrimario);
            }
        }

        return lista;
    }
    
    /**
     * Copies up to QUANTIDADE_AGENDAMENTOS appointments of the requisition's multiguia group, in
     * date order, into every line; appointment i goes to the columns suffixed i.
     */
    private static void preencheCamposAgendamento(ModeloGridTable modelo, String filial, String requisicao, Statement st)
    {
        StringBuilder buf = new StringBuilder();

        buf.append(" select agd.agd_codigo as codigoAgendamento ");
        buf.append("       ,agd.agd_datahoraagenda as dataHoraAgendamento ");
        buf.append("       ,agd.agd_situacao as situacaoAgendamento ");
        buf.append("       ,agd.agd_observacao as observacaoAgendamento ");
        buf.append("       ,sal.sal_codigo as codigoSalaAtendimento ");
        buf.append("       ,sal.sal_descricao as descricaoSalaAtendimento ");
        buf.append("   from agendamento agd ");
        buf.append("   join salaatendimento sal on agd.fil_codigo = sal.fil_codigo and agd.sal_codigo = sal.sal_codigo ");
        buf.append("  where agd.fil_codigo = ").append(filial);
        // Both sides pass through the database function pegacodigomultiguiamae, so appointments of
        // any guide in the same group match.
        buf.append("    and pegacodigomultiguiamae(agd.fil_codigo, agd.req_codigo) = pegacodigomultiguiamae(").append(filial).append(", ").append(requisicao).append(") ");
        // Only appointments in situations A, T and F are listed.
        buf.append("    and agd.agd_situacao IN ('").append("A").append("' ");
        buf.append("                            ,'").append("T").append("' ");
        buf.append("                            ,'").append("F").append("') ");        
        buf.append("  order by agd.agd_datahoraagenda ");
        
        try
        {
            ResultSet rs = st.executeQuery(buf.toString());
            
            int i = 1;
            // Stops after the tenth appointment, since only ten column sets exist.
            while (i <= QUANTIDADE_AGENDAMENTOS && rs.next())
            {
                // The same appointment values are written to every line, so any line can feed the
                // layout.
                for (int k = 0; k < modelo.getRowCount(); k++)
                for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++)
                    modelo.setValueAt(rs.getObject(CAMPOS_AGENDAMENTO[j]), k, modelo.findColumn(CAMPOS_AGENDAMENTO[j]+i));          
                
                i++;
            }
        }
        catch (SQLException e) 
        {
            // Errors are reported and printing continues without appointment data.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possivel buscar dados dos agendamentos.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    
    /**
     * Returna a coluna do comprovano que possui os dados das perguntas da requisicao
     * @param modelo Modelo com as informações
     * @return Coluna que possui as informações
     */
    private static int achaColunaPerguntasRequisicao(ModeloGridTable modelo) {
        // The match ignores case, so the column is found whatever casing the field list uses.
        return achaColuna(modelo, "perguntasRequisicao");
    }   

    /**
     * Procura se existe uma coluna no modelo
     * @param modelo modelo a ser procurado
     * @param coluna coluna a procurar
     * @return a propria coluna ou -1 caso n exista
     */    
    private static int achaColuna(ModeloGridTable modelo, String coluna){
        // Linear search over the column names; the first case-insensitive match wins.
        int retorno = -1;
        for (int i = 0; i < modelo.getColumnCount(); i++) {
            if (modelo.getColumnName(i).equalsIgnoreCase(coluna)) {
                retorno = i;
                break;
            }
        }          
        return retorno;
    }
    
    /**
     * Adiciona campos do agendamento ao comprovante
     * @param campos array com as antigas colunas
     * @return array com as novas colunas
     */
    public static String[] adicionaColunasAgendamento(String[] campos)
    {
        // Names are grouped by appointment: the six fields with suffix 1, then with suffix 2, up
        // to 10, for 60 names.
        String[] colunas = new String[0];
        
        for (int i = 0; i < QUANTIDADE_AGENDAMENTOS; i++)
        {
            String[] aux = new String[CAMPOS_AGENDAMENTO.length];
            
            for (int j = 0; j < CAMPOS_AGENDAMENTO.length; j++)
                aux[j] = CAMPOS_AGENDAMENTO[j] + (i + 1);
            
            colunas = ArraysUtil.concatenar(colunas, aux);
        }
        
        // The appointment names go after the given columns.
        return ArraysUtil.concatenar(campos, colunas);
    }
}
