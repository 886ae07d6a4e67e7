/*
 * Pulls pending change logs for this branch from the central API, replays them as SQL on the local
 * database and confirms the processed range back to the API. executar drives the cycle: it asks
 * for logs after the branch's last received log, validates the reply, then decodes, sorts and
 * checks the logs before running them through executarLogs. When a statement fails with one of two
 * specific SQL states, the failure becomes a dependency. The API is asked for commands that
 * satisfy it, those commands run first, and the whole batch is replayed until the error text stops
 * changing. The branch data loaded in the constructor and the last log code touched are state
 * shared by several steps.
 */
package evtevex.integracao.servidor;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracao.apijalisintegracao.ComunicacaoAPI;
import evtevex.integracao.apijalisintegracao.dto.ComandoPendenciaDTO;
import evtevex.integracao.apijalisintegracao.dto.DependenciaSQLDTO;
import evtevex.integracao.apijalisintegracao.dto.IntegracaoDTO;
import evtevex.integracao.apijalisintegracao.dto.LogOfflineDTO;
import evtevex.integracao.apijalisintegracao.dto.NotificaErroDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoFilialException;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.service.integracaoaplicativo.IntegracaoAplicativoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ImportarIntegracaoAPI {

    private final ComunicacaoAPI comunicacao;
    private final ExportacaoMonitor exportacaoMonitor;
    /**
     * Branch data read once in the constructor. It stays null if that read fails, and later steps
     * read its code, last received log and last received sequence.
     */
    private DadosIntegracaoFilial filial;
    /**
     * Code of the log being handled when processing stopped. processarLogs updates it for each
     * log, and error records use it to say where the batch failed.
     */
    private long ultimoLogProcessado = 0L;

    public ImportarIntegracaoAPI(ComunicacaoAPI comunicacao, ExportacaoMonitor exportacaoMonitor) {
        this.comunicacao = comunicacao;
        this.exportacaoMonitor = exportacaoMonitor;
        validarDadosFilial();
        ultimoLogProcessado = 0L;
    }

    /**
     * Loads the record for the station's configured branch using a temporary statement that is
     * always closed. An SQLException is only shown to the user and is not rethrown.
     */
    private void validarDadosFilial() {
        Statement st = ConexaoTemporaria.getStatement(); 
        try {
            filial = IntegracaoUtil.buscaDadosFilial(st, String.valueOf(Variaveis.estacaoFilialIntegracao));
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
    }
    
    /**
     * Returns the API reply only when the logs were replayed with no pending dependency and the
     * API confirmed the range. Every other outcome, including receiving no logs, ends in null, and
     * refusals from the API surface as IntegracaoFilialException.
     */
    public IntegracaoDTO executar(Statement st, String codFilial) throws Exception {
        IntegracaoDTO integracao = solicitarLogsNaMatriz();
        validarRespostaMatriz(integracao);
        List<LogOfflineDTO> logs = new ArrayList<>();
        
        // An absent or empty log list is not an error: logs stays empty and the method falls
        // through to return null.
        if (Objects.isNull(integracao.getLogs()) || integracao.getLogs().isEmpty()) {
            setHint("Nenhum log enviado da Matriz");
        } else {
            setHint(integracao.mensagem());
            for (String str : integracao.getLogs()) {
                // Each entry is unpacked with the 3.0.0 layout and then decrypted before it is
                // parsed as JSON.
                String json = StringUtil.descompactar(IntegracaoUtil.VersaoXML.VERSAO_3_0_0, str, "");
                json = new IntegracaoAplicativoService().decript(json);
                logs.add(LogOfflineDTO.fromJson(json));
            }
            // Logs are replayed in ascending codLog order whatever order the API sent them in, so
            // the first and last elements give the range confirmed later.
            logs = logs.stream()
                    .sorted(Comparator.comparingLong(LogOfflineDTO::getCodLog))
                    .collect(Collectors.toList());
            validarSequenciaLogs(integracao, logs);
        }
        
        if (!logs.isEmpty()) {
            DependenciaSQLDTO dependenciaSQL = new DependenciaSQLDTO();
            // The first pass starts from a fresh dependency DTO, so the logs are processed
            // directly.
            dependenciaSQL = executarLogs(st, codFilial, logs, dependenciaSQL);

            // Repete enquanto houver pendencia de SQL, parando se o erro nao mudar
            while (!Objects.isNull(dependenciaSQL.getCodFilial())) {
                setHint("Solicitando pendencia de SQL na matriz");
                // Keeping the previous message lets the loop stop when a retry fails with the same
                // text, instead of repeating forever.
                String tentativaAjuste = dependenciaSQL.getMessageException();
                dependenciaSQL = executarLogs(st, codFilial, logs, dependenciaSQL);
                if (tentativaAjuste.equals(dependenciaSQL.getMessageException())) {
                    break;
                }
            }

            // The API is notified only when erroSQL holds exactly this text. codFilial must parse
            // as an integer, or Integer.valueOf throws NumberFormatException.
            if (!Objects.isNull(dependenciaSQL.getErroSQL()) && dependenciaSQL.getErroSQL().equals("SQL apresentou erro durante a execucao")) {
                comunicacao.notificarErroFilial(new NotificaErroDTO(Integer.valueOf(codFilial), dependenciaSQL.getMessageException()));
                setHint("Erro notificado na API");
                return null;
            }

            // If the loop ended at the unchanged-message break, codFilial is still set and nothing
            // is confirmed.
            if (Objects.isNull(dependenciaSQL.getCodFilial())) {
                // Example: with sorted log codes 501 to 530, the API is told that 501 through 530
                // were applied.
                long primeiroLog = logs.get(0).getCodLog();
                long ultimoLog = logs.get(logs.size() - 1).getCodLog();
                IntegracaoDTO confirmaLogsMatriz = new IntegracaoDTO(Integer.valueOf(codFilial), -1L, primeiroLog, ultimoLog);
                
                // If the API does not confirm, the method returns null even though the SQL has
                // already run.
                if (comunicacao.logsAtualizadosNaMatriz(confirmaLogsMatriz)) {
                    setHint("Atualizando na matriz logs processados na filial");
                    return integracao;
                }
            }
        }
        return null;
    }

    /**
     * Runs any pending dependency commands first, then replays the logs only if the DTO it now
     * holds has no branch code. It returns either that DTO, a new dependency built from an
     * SQLException, or the DTO marked with an error for any other failure.
     */
    private DependenciaSQLDTO executarLogs(Statement st, String codFilial, List<LogOfflineDTO> logs, DependenciaSQLDTO dependenciaSQL) {
        
        if (!Objects.isNull(dependenciaSQL.getCodFilial())) {
            dependenciaSQL = executarComandosPendencia(dependenciaSQL);
        }
        
        try {
            if (Objects.isNull(dependenciaSQL.getCodFilial())) {
                processarLogs(st, logs);
            }
            
        } catch (SQLException | IntegracaoFilialException ex) {
            // Undoes the partial work through ConexaoTemporaria.anulaSQL before deciding how to
            // report the failure.
            anularSQL();
            
            if (!(ex instanceof SQLException)) {
                dependenciaSQL.erro(ultimoLogProcessado, ex.getMessage());
                return dependenciaSQL;
            } else {
                SQLException sqlEx = (SQLException) ex;
                dependenciaSQL = construirComandoPendencia(codFilial, sqlEx);
                return dependenciaSQL;
            }
        } finally {
            // The monitor's current log is reset on every exit path.
            exportacaoMonitor.setLogAtual(0);
        }
        
        return dependenciaSQL;
    }

    /**
     * Asks the API for commands that satisfy the recorded dependency and runs them on a separate
     * temporary statement, archiving the SQL once they all succeed. An empty erroSQL or message
     * skips the API call and returns a fresh DTO. A new SQL failure may become another dependency,
     * while any other failure marks the incoming DTO with an error.
     */
    private DependenciaSQLDTO executarComandosPendencia(DependenciaSQLDTO dependenciaSQL) {
        DependenciaSQLDTO novaDependencia = new DependenciaSQLDTO();
        if (Funcoes.textoVazio(dependenciaSQL.getErroSQL()) 
                || Funcoes.textoVazio(dependenciaSQL.getMessageException())) {
            return novaDependencia;
        }
        
        Statement stComando = ConexaoTemporaria.getStatement();
        try {            
            debug("Solicitando pendencia na API");
            ComandoPendenciaDTO comandoPendencia = comunicacao.solicitarComandoPendencia(String.valueOf(filial.getCodigo()), dependenciaSQL);
            
            // An empty command list is not an error: nothing is archived and the fresh DTO is
            // returned.
            if (!comandoPendencia.getComandos().isEmpty()) {
                for (String comando : comandoPendencia.getComandos()) {
                    
                    String comandoDecript = StringUtil.descompactar(IntegracaoUtil.VersaoXML.VERSAO_3_0_0, comando, "");
                    comandoDecript = new IntegracaoAplicativoService().decript(comandoDecript);
                    
                    debug("Comando Pendencia: " + comandoDecript);
                    stComando.executeUpdate(comandoDecript);
                }
                
                // Reached only after every command has run without throwing.
                ConexaoTemporaria.arquivaSQL();                
            }
        } catch (Exception ex) {
            anularSQL();
            if (!(ex instanceof SQLException)) {
                dependenciaSQL.erro(ultimoLogProcessado, ex.getMessage());
                return dependenciaSQL;
            } else {
                SQLException sqlEx = (SQLException) ex;
                novaDependencia = construirComandoPendencia(dependenciaSQL.getCodFilial(), sqlEx);
                return novaDependencia;
            }
        } finally {
            if (stComando != null) {
                ConexaoTemporaria.fecharStatement(stComando);
            }                    
        }

        return novaDependencia;
    }
    
    /**
     * For the two SQL states checked here, builds a dependency carrying the branch code, state and
     * message, which keeps the retry loop in executar going. Any other state, or a null state,
     * yields a DTO marked through erro with the last log code.
     */
    private DependenciaSQLDTO construirComandoPendencia(String codFilial, SQLException sqlEx) {
        DependenciaSQLDTO dependenciaSQL = new DependenciaSQLDTO();
        if (!Objects.isNull(sqlEx.getSQLState()) && (sqlEx.getSQLState().equals("IFKNE") || sqlEx.getSQLState().equals("UFKNE"))) {
            dependenciaSQL = new DependenciaSQLDTO(codFilial, sqlEx.getSQLState(), sqlEx.getMessage());
        } else {
            dependenciaSQL.erro(ultimoLogProcessado, sqlEx.getMessage());
        }
        return dependenciaSQL;
    }

    /**
     * Replays the sorted logs on the caller's statement, counting each handled log. It throws
     * SQLException or IntegracaoFilialException on the first failure, so later logs are not
     * attempted.
     */
    private void processarLogs(Statement st, List<LogOfflineDTO> logs) throws SQLException, IntegracaoFilialException {
        
        if (Objects.isNull(logs) || logs.isEmpty()) {
            return;
        }

        String comando = "";
        String comandoLowerCase;
        int contadorComandosExecutados = 0;//Contador para saber o numero de comandos que serao executados
        int tamanhoOriginal = logs.size();
        long ultimo = 0;
        
        for (LogOfflineDTO log : logs) {
            
            // Set before any work on the log, so a failure reports this code.
            ultimoLogProcessado = log.getCodLog();
            exportacaoMonitor.setLogAtual(log.getCodLog().intValue());
            comando = log.getOperacao();
            comandoLowerCase = comando.toLowerCase();
            
            if (log.getCodLog() > ultimo) {
                ultimo = log.getCodLog();
            }            
            boolean executar = true;
            String comandoUpdate = "";

            //Hora de ajustar os comandos
            if (comandoLowerCase.indexOf("insert") > -1 || 
                    (comandoLowerCase.indexOf("update") > -1 && comandoLowerCase.indexOf("examespardini") > -1)) {
                
                //Verificar se já não existe o registro
                if (comandoLowerCase.indexOf("insert") > -1) {
                    // An insert is turned into a select on the same row, with the listed tables
                    // passed to the converter. If a row already exists, the insert is skipped and
                    // its update form runs instead.
                    try {
                        //Verificar se não existe o registro
                        String select = IntegracaoUtil.converteInsertParaSelect(st, comando, new String[]{"examerequisicaosituacoes", "exportaweb", "logsms"});
                        
                        if (!Funcoes.textoVazio(select)) {
                            ResultSet rs = null;
                            try {
                                rs = st.executeQuery(select);
                                // executar becomes false when the select returns at least one row.
                                executar = !rs.next();
                                
                                //Not empty, convert to update
                                if (!executar) {
                                    comandoUpdate = IntegracaoUtil.converteInsertParaUpdate(st, comando, new String[]{"examerequisicaosituacoes", "exportaweb"});
                                    if (!Funcoes.textoVazio(comandoUpdate)) {
                                        st.executeUpdate(comandoUpdate);
                                    }
                                }
                            } finally {
                                if (rs != null) {
                                    rs.close();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failure while checking is swallowed when no row has been found yet, so
                        // the original insert still runs. Once a row was found, the error is
                        // rethrown: SQL errors as they are, others wrapped.
                        System.out.println(ex.getMessage());
                        if (!executar) {
                            if (ex instanceof SQLException) {
                                throw (SQLException) ex;
                            }
                            throw new IntegracaoFilialException(ex.getMessage());
                        }
                    }
                }

                // Commands that mention usuariomensagem run even when a matching row was found,
                // after the update form has already run.
                if (executar || comandoLowerCase.indexOf("usuariomensagem") > -1) {
                    // These checks use the lowercase copy of the original command, so one command
                    // can be adjusted by more than one helper.
                    if (comandoLowerCase.indexOf("examesdb") > -1) {
                        comando = ajustarComandoExameDB(comando);
                    }

                    if (comandoLowerCase.indexOf("examespardini") > -1) {
                        comando = ajustarComandoExamePardini(comando);
                    }

                    if (comandoLowerCase.indexOf("examesalvaro") > -1) {
                        comando = ajustarComandoExameAlvaro(comando);
                    }
                    
                    comandoLowerCase = null;
                    debug(comando);
                    
                    try {
                        st.executeUpdate(comando);
                        contadorComandosExecutados++;
                    } catch (Exception sqle) {
                        // A rollback is issued on the same statement before the error propagates
                        // to executarLogs.
                        st.execute("rollback;");
                        throw sqle;
                    }
                } else {
                    // A skipped insert still counts as processed.
                    contadorComandosExecutados++;
                }
            } else {
                debug("UPDATE OU DELETE");
                comandoLowerCase = null;
                debug(comando);
                // Any other command runs directly, except one whose trimmed text starts with
                // lowercase select, which is counted without running.
                if (!comando.trim().startsWith("select")) {
                    //Caso o comando seja select ele deve ser contabilizado para não ser exibida a mesagem de falha de carga
                    st.executeUpdate(comando);
                }
                contadorComandosExecutados++;
            }
            comando = null;
        }

        // Every log must be counted. A shortfall raises IntegracaoFilialException, which
        // executarLogs records as an error rather than a dependency.
        if (contadorComandosExecutados != tamanhoOriginal) {
            throw new IntegracaoFilialException("Nem todos os registros do arquivo puderam ser processados. QTDE REGISTROS: " + logs.size() + " QTDE PROCESSADOS: ");
        }
    }

    /**
     * Requests the logs after the branch's last received log code, so filial must have been
     * loaded.
     */
    private IntegracaoDTO solicitarLogsNaMatriz() throws Exception {
        String ultimoLogRecebido = String.valueOf(filial.getUltimoLogIntegracaoRecebido());
        String codFilial = String.valueOf(Variaveis.estacaoFilialIntegracao);
        setHint("Solicitando logs na API");
        return comunicacao.solicitarIntegracaoMatriz(codFilial, ultimoLogRecebido);
    }

    /**
     * Checks, in this order, for an error message from the API, a missing integration sequence, a
     * blocked branch and a branch under priority processing. The first match throws with its
     * message and ends the cycle.
     */
    private void validarRespostaMatriz(IntegracaoDTO integracao) throws IntegracaoFilialException {
        if (!Funcoes.textoVazio(integracao.getMensagemErro())) {
            throw new IntegracaoFilialException(integracao.getMensagemErro());
        }
        
        if (Objects.isNull(integracao.getSequenciaIntegracao())) {
            String mensagem = "Sequencial de integração não encontrado - aguardando atualização da matriz ";
            throw new IntegracaoFilialException(mensagem);
        }

        if (integracao.isFilialBloqueada()) {
            String mensagem = "Filial "+ filial + " bloqueada na API";
            throw new IntegracaoFilialException(mensagem);                                    
        }

        if (integracao.isFilialPrioridade()) {
            String mensagem = "API processando prioridades de SQL da filial "+ filial;
            throw new IntegracaoFilialException(mensagem);                                    
        }
    }

    /**
     * Rejects the batch when the API's integration sequence differs from the branch's last
     * received sequence by more than 10 in either direction. Example: with the branch at 100, an
     * API value of 112 gives 12 and throws, while 95 gives -5 and passes.
     */
    private void validarSequenciaLogs(IntegracaoDTO integracaoMatriz, List<LogOfflineDTO> logs) 
            throws IntegracaoFilialException {

        long ultimaSequenciaRecebidaDaMatriz = filial.getUltimaIntegracaoRecebida();
        setHint("Ultima seq. integração na filial"+ ultimaSequenciaRecebidaDaMatriz + " seq integração matriz "+ integracaoMatriz.getSequenciaIntegracao());
        
        if ((integracaoMatriz.getSequenciaIntegracao() - ultimaSequenciaRecebidaDaMatriz) > 10
            || (integracaoMatriz.getSequenciaIntegracao() - ultimaSequenciaRecebidaDaMatriz) < -10) {
            
            String mensagem = "Ultima sequencia de integração da filal: "+ ultimaSequenciaRecebidaDaMatriz + 
                    " diferente da sequencia de integração da matriz " + integracaoMatriz.getSequenciaIntegracao();

            throw new IntegracaoFilialException(mensagem);
        }
                
    }

    /**
     * Used on the failure paths. Any SQLException raised while undoing is dropped, so the original
     * failure is the one reported.
     */
    private void anularSQL() {
        try {
            ConexaoTemporaria.anulaSQL();
        } catch (SQLException e) {
        }
    }

    /**
     * Rewrites the text inside the valor_referencia tag one character at a time with
     * StringUtil.tratarUnicode. The command is unchanged when the opening tag is absent, and the
     * closing tag must follow it or substring throws.
     */
    private String ajustarComandoExameAlvaro(String comando) {
        StringBuilder buf = new StringBuilder(comando);

        if (buf.indexOf("<valor_referencia>") > -1) {
            int posicaoInicial = buf.indexOf("<valor_referencia>");
            int posicaoFinal = buf.indexOf("</valor_referencia>");
            String paraCorrigir = buf.substring(posicaoInicial + 17, posicaoFinal);
            String novoTexto = "";

            for (char c : paraCorrigir.toCharArray()) {
                novoTexto += StringUtil.tratarUnicode(c, true);
            }

            buf.delete(posicaoInicial + 17, posicaoFinal);
            buf.insert(posicaoInicial + 17, novoTexto);
            comando = buf.toString();
        }

        return comando;
    }

    /**
     * Does the same rewrite for the superexame tag, but finds the tag positions case-insensitively
     * on a lowercase copy while applying the edit to the original text.
     */
    private String ajustarComandoExamePardini(String comando) {
        StringBuilder buf = new StringBuilder(comando);

        if (buf.toString().toLowerCase().indexOf("<superexame>") > -1) {
            int posicaoInicial = buf.toString().toLowerCase().indexOf("<superexame>");
            int posicaoFinal = buf.toString().toLowerCase().indexOf("</superexame>");
            String paraCorrigir = buf.substring(posicaoInicial + 12, posicaoFinal);
            String novoTexto = "";

            for (char c : paraCorrigir.toCharArray()) {
                novoTexto += StringUtil.tratarUnicode(c, true);
            }

            buf.delete(posicaoInicial + 12, posicaoFinal);
            buf.insert(posicaoInicial + 12, novoTexto);
            comando = buf.toString();
        }
        return comando;
    }

    /**
     * Rewrites the contents of the ds_exame tag and then the valorRef tag, passing each whole
     * segment to StringUtil.tratarUnicode at once. The second search runs on the command as
     * already changed by the first.
     */
    private String ajustarComandoExameDB(String comando) {
        StringBuilder buf = new StringBuilder(comando);

        if (buf.indexOf("<ds_exame>") > -1) {
            int posicaoInicial = buf.indexOf("<ds_exame>");
            int posicaoFinal = buf.indexOf("</ds_exame>");
            String paraCorrigir = buf.substring(posicaoInicial + 9, posicaoFinal);

            paraCorrigir = StringUtil.tratarUnicode(paraCorrigir, true);
            buf.delete(posicaoInicial + 9, posicaoFinal);
            buf.insert(posicaoInicial + 9, paraCorrigir);
            comando = buf.toString();
        }

        buf = new StringBuilder(comando);

        if (buf.indexOf("<valorRef>") > -1) {
            int posicaoInicial = buf.indexOf("<valorRef>");
            int posicaoFinal = buf.indexOf("</valorRef>");

            String paraCorrigir = buf.substring(posicaoInicial + 9, posicaoFinal);
            paraCorrigir = StringUtil.tratarUnicode(paraCorrigir, true);
            buf.delete(posicaoInicial + 9, posicaoFinal);
            buf.insert(posicaoInicial + 9, paraCorrigir);
            comando = buf.toString();
        }

        return comando;
    }

    /**
     * Shows the message as the station hint, prints it in debug mode, and passes it to the monitor
     * when one was given.
     */
    public void setHint(String hint) {
        Laboratorio.setHintEstacao(hint);
        debug(hint);
        if (exportacaoMonitor != null) {
            exportacaoMonitor.setOperacaoAtual(hint);
        }
    }

    private void debug(String mensagem) {
        if (Servidor2.debug) {
            System.out.println(mensagem);
        }
    }
    

}
