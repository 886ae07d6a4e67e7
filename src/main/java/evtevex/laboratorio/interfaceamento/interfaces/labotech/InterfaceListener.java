/*
 * Runs the serial exchange with the analyser: it sends one requisition's worklist and turns the
 * fixed-width result lines that come back into database updates. enviarRequisicao builds the
 * worklist frame, keeps it in ultimoEnvio, writes only a "1" announcement and enters TX state. The
 * device's "ok" releases the stored frame, its "end" makes confirmaTransmissao mark the exams as
 * sent, and fcTimedOut drops the send if TX expires first. Each complete incoming line is queued
 * to a ThreadRecebimento worker, which runs parse on one line at a time, and the line is answered
 * with "ok".
 */
package evtevex.laboratorio.interfaceamento.interfaces.labotech;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;

public class InterfaceListener extends AbstractInterfaceamentoListener
{
	/**
	 * Serves as the TX and RX wait window and as the display time of the "Recebendo dados..." and
	 * parse-result messages.
	 */
	private static final int                   TIME_OUT = 10000;
    private static final int                   TIME_OUT_ENVIO = 60000;
	private ThreadRecebimento                  threadRecebimento = new ThreadRecebimento();
	private static final String                END       = "end";
	private static final String                OK        = "ok";
	/**
	 * Slot indexes into the five-element array that getRecord(String) fills from a result line.
	 */
	private static final int                   CODPAZ    = 0;
	private static final int                   CODANA    = 1;
	private static final int                   RISNUM    = 2;
	private static final int                   RISVAL    = 3;
	private static final int                   FILLER    = 4;
    /**
     * Worklist frame waiting for the device's "ok". When it is empty, an "ok" sends nothing and
     * leaves the state as it is.
     */
    private String                             ultimoEnvio = "";

    /**
     * Requisition of the last worklist, read by confirmaTransmissao on "end". fcTimedOut resets it
     * to all-null fields.
     */
    protected InfoExameRequisicao              ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);

	/**
	 * Follows the same steps as dataChanged(), but the ok/end test looks at the argument, while
	 * the completed line is still taken from the port's buffer.
	 */
	public void dataChanged (String message)
	{
		try {
            // An exact "ok" (any case) is the device accepting the "1" announcement. The stored
            // frame then goes out and the TX wait ends.
            if (message.length() == 2 && message.equalsIgnoreCase(OK)) {
                if (!Funcoes.textoVazio(ultimoEnvio)) {
                    getPortaCOM().write(ultimoEnvio);
                    setIdle();
                }
            } else if (message.length() == 3 && message.equalsIgnoreCase(END)) {
                // An exact "end" means the device took the worklist.
                confirmaTransmissao();
            }

			// A complete line is cut from the port buffer, queued for the worker and acknowledged.
			// The second restart is a no-op when addListaRecebimento has already started a live
			// worker.
			if (message.endsWith(getMsgEnd())) {
				message = getPortaCOM().removeInputString(getMsgEnd());
				addListaRecebimento(message);
				restartThreadRecebimento();
                getPortaCOM().write(OK);

                // While receiving, each line renews the RX window, so a multi-line upload keeps
                // the wait open.
                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }

		}
		catch (Exception ex) {
			// Any failure is logged and shown for 5000 ms, and anulaSQL is called. Its own
			// SQLException is ignored.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			try { Conexao.anulaSQL(); } catch (SQLException e) { }
		}
	}

	@Override
	public void dataChanged ()
	{
		try {
			// Reads the whole accumulated input, so "ok" and "end" match only when the buffer
			// holds exactly that text.
			String message = getPortaCOM().getInputString();
            if (message.length() == 2 && message.equalsIgnoreCase(OK)) {
                if (!Funcoes.textoVazio(ultimoEnvio)) {
                    getPortaCOM().write(ultimoEnvio);
                    setIdle();
                }
            } else if (message.length() == 3 && message.equalsIgnoreCase(END)) {
                confirmaTransmissao();
            }

			if (message.endsWith(getMsgEnd())) {
				message = getPortaCOM().removeInputString(getMsgEnd());
				addListaRecebimento(message);
				restartThreadRecebimento();
                getPortaCOM().write(OK);

                if (isRX()) {
                    aguardarProximoFrame();
                }
            } else if (isRX()) {
                aguardarProximoFrame();
            }

		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			try { Conexao.anulaSQL(); } catch (SQLException e) { }
		}
	}

	/**
	 * Splits a 64-character result line into widths 15+8+2+15+24. A line of any other length
	 * leaves every slot null, and parse then fails on the null value and returns its generic parse
	 * error.
	 */
	private String [] getRecord(String message)
	{
		String [] record = new String [5];
		if (message.length() == 64) {
			record[CODPAZ] = message.substring(0, 15).trim();                   //CODPAZ
			record[CODANA] = message.substring(15, 23).trim();                  //CODANA
			record[RISNUM] = message.substring(23, 25).trim();					//RISNUM
			record[RISVAL] = message.substring(25, 40).trim();     				//RISVAL
			record[FILLER] = message.substring(40, 64).trim();					//FILLER
		}
		return record;
	}

	/**
	 * Rebuilds a line with the same five widths that getRecord(String) cuts, each field passed
	 * through preencheVazio.
	 */
	public static String getRecord (String [] record)
	{
		StringBuilder message = new StringBuilder();
		message.append(Funcoes.preencheVazio(record[CODPAZ], 15, Funcoes.DIREITA));
		message.append(Funcoes.preencheVazio(record[CODANA], 8, Funcoes.DIREITA));
		message.append(Funcoes.preencheVazio(record[RISNUM], 2, Funcoes.DIREITA));
		message.append(Funcoes.preencheVazio(record[RISVAL], 15, Funcoes.DIREITA));
		message.append(Funcoes.preencheVazio(record[FILLER], 24, Funcoes.DIREITA));
		return message.toString();
	}

	/**
	 * Builds the worklist frame: a 40-character header (10+15+5+8+2), then one 9-character block
	 * per exam slot, then the terminator. Each substring(0, n) fixes a field at exactly n
	 * characters.
	 */
	private String getMsgWorkList(String [] record)
	{
		StringBuilder message = new StringBuilder();
        message.append(Funcoes.preencheVazio(record[0], 10, Funcoes.DIREITA).substring(0, 10));
        message.append(Funcoes.preencheVazio(record[1], 15, Funcoes.DIREITA).substring(0, 15));
        message.append(Funcoes.preencheVazio(record[2], 5, Funcoes.DIREITA).substring(0, 5));
        message.append(Funcoes.preencheVazio(record[3], 8, Funcoes.DIREITA).substring(0, 8));
        message.append(Funcoes.preencheVazio(record[4], 2, Funcoes.DIREITA).substring(0, 2));
        // Pairs start at index 5. With the 25-slot array from enviarRequisicao this always gives
        // 10 blocks: an 8-character exam code plus the first character of its flag. Null pairs
        // become blanks and a space, so the frame is always 130 characters before the terminator.
        for (int i = 5; i < record.length; i+=2) {
            message.append(Funcoes.preencheVazio(record[i] != null ? record[i] : "", 8, Funcoes.DIREITA).substring(0, 8));
            message.append(record[i + 1] != null ? record[i + 1].charAt(0) : ' ');
        }
		message.append(getMsgEnd());
		return message.toString();
	}
	
	@Override
	public void handShakeCharReceived(char c)
	{
	}

	@Override
	public String getMsgEnd()
	{
		return LINE;
	}

	@Override
	public String getMsgStart()
	{
		return null;
	}

	@Override
	public String parse(String message)
	{
        // Both statements are closed in finally on every return path.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
		try {
			String [] record = getRecord(message);
			String sampleId = record[CODPAZ];
			String emi_alternativo = record[CODANA];
			String valorResultado = record[RISVAL];
			// The device's decimal point is stored as a comma, e.g. "12.5" becomes "12,5".
			valorResultado = valorResultado.replaceAll("\\.", ",");
			
			// The sample id is cut by the configured digit counts: with 2 filial digits and 2 tube
			// digits, "01123405" gives fil "01", req "1234", rec "05".
			String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial(), sampleId.length() - ParametrosGerais.getDigitosTuboTubo());
			String rec_codigo = sampleId.substring(sampleId.length() - ParametrosGerais.getDigitosTuboTubo());
			String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

			ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
			// An unknown device test code goes to the exception list. The text is returned so the
			// worker also displays it.
			if (exame == null) {
				String excecao = String.format("Código LIS do exame %s não encontrado para requisição %s %s %s", emi_alternativo, fil_codigo, req_codigo, rec_codigo);
				fireExcecaoEncontrada(excecao);
				return excecao;
			} else {
				String emi_codigo = exame.getNomeExame();
				String mco_codigo = exame.getCodigoMaterial();
				String campoQuanti = "resultado_quantitativo";
				String campoQuali = "resultado_qualitativo";
				
				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, emi_codigo, mco_codigo, rec_codigo);
				// Situations 2 (ready), 4 (already repeated) and 7 (validated) are not
				// overwritten. null is returned, so only the exception entry reports it.
				if (situacao == 2 || situacao == 7 || situacao == 4) {					
					fireExcecaoEncontrada(String.format("Interfaceamento do exame %s para requisição %s %s %s com situação %s ", 
                        exame.getNomeExame(), fil_codigo, req_codigo, rec_codigo, 
                        situacao == 2 ? "pronto " : situacao == 4 ? "já repetido " : "validado "));
					return null;
				} else {
					if (situacao == 3) {
						campoQuanti = "repeticao_quantitativo";
						campoQuali = "repeticao_qualitativo";
					}
                    atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, emi_codigo, mco_codigo, int_codigo, valorResultado);
				}
			}
		} catch (SQLException ex) {
			// A database failure calls anulaSQL and returns a message, which the worker displays.
			ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
			return "Erro ao inserir resultados recebidos ao banco de dados";
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() +"\n"+ ex.getMessage(), ex.getStackTrace());
			return "Erro ao realizar parse dos dados recebidos";
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		// Success returns null, so the worker shows nothing for this line.
		return null;
	}
	
	@Override
	public String enviarRequisicao (
        String pac_nome, String pac_sexo, String pac_idade, 
        String data, String hora, String rackposition, 
        String prioridade, String fil_codigo, String int_codigo,
        String req_codigo, String mco_codigo, String rec_codigo, 
        String exames, String acao)
    {
		Statement st = Conexao.getStatement();
		try {
			// 25 slots hold 5 header fields plus 10 pairs of exam code and flag.
			String [] record  = new String [25];
			// Clears old input so leftovers cannot combine with the device's "ok" or "end".
			getPortaCOM().clearInputString();

            // Verificar quantos exames devem ser enviados
            ExameMaterial [] exa_lista = ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial [] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);

            // The limit matches the 10 exam slots in the frame. For example, 11 device codes are
            // rejected before anything is written to the port.
            if(alternativos.length > 10) {
                String excecao = String.format("Não é possível enviar a requisição %s %s %s pois ela possui mais de 10 exames ", fil_codigo, req_codigo, rec_codigo);
                fireExcecaoEncontrada(excecao);
                return excecao;
            }

			// Zero-fills each part to the configured digit count, so the sample id has the layout
			// that parse later splits.
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());

            String nomeSemAcentos = StringUtil.removerAcentos(pac_nome);

            int pos = 0;
            record[pos++] = String.format("%s%s%s", fil_codigo, req_codigo, rec_codigo);
            record[pos++] = nomeSemAcentos.substring(0, Math.min(15, nomeSemAcentos.length()));  // truncar nome para 15 caracteres
            record[pos++] = "";
            record[pos++] = "";
            // Count field, cut to 2 characters by getMsgWorkList, so the maximum of 10 still fits.
            record[pos++] = String.valueOf(alternativos.length);
            for (ExameMaterial exameMaterial : alternativos) {
                record[pos++] = exameMaterial.getNomeExame();
                record[pos++] = "0";
            }

			String message = getMsgWorkList(record);
            ultimoEnvio = message;
            // Keeps the zero-filled codes and the raw exames string for confirmaTransmissao.
            ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, exames);
            // Only "1" and the terminator go out now. The frame itself follows when the device
            // answers "ok".
            getPortaCOM().write(String.format("1%s", getMsgEnd()));
            // If neither "ok" nor "end" ends TX within TIME_OUT, fcTimedOut cancels the send.
            setTX(TIME_OUT);
            return "Enviando " + pac_nome + " para o equipamento";

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() +"\n"+ ex.getMessage(), ex.getStackTrace());
			// On any exception it returns null after logging.
			return null;
		} finally {
			Conexao.fecharStatement(st);
		}
	}

    @Override 
    public void fcTimedOut (EventObject e) throws Exception
    {
        // Acts only while a send is pending. An RX timeout leaves the state and the pending data
        // as they are.
        if (isTX()) {
            setIdle();
            ultimoEnvio = "";
			equipamento.mensagemEnviada("Erro ao enviar exame nenhuma resposta da interface " + ultimo_enviado.getNome(), 1, 5000);
            // All-null fields make a late "end" take the error branch in confirmaTransmissao.
            ultimo_enviado = new InfoExameRequisicao(null, null, null, null, null, null, null, null, null, null);
		}
    }

	/**
	 * Confirma o envio dos exames ao equipamento
	 */
	private void confirmaTransmissao ()
	{
		Statement st = null;
		try {
            // Covers an "end" with no pending send, including one after a timeout reset.
            if (ultimo_enviado == null || ultimo_enviado.getExames() == null) {
                equipamento.mensagemEnviada("Erro ao receber resposta do equipamento", 1, 5000);
                ultimoEnvio = "";
                return;
            }
            
            st = Conexao.getStatement();
            // Iterates over the exam codes as requested, not over the expanded device codes that
            // were sent.
            String [] exames = ultimo_enviado.getExames().split(" ", 0);
            for (String exame : exames) {
                String fil_codigo = ultimo_enviado.getFilial();
                String req_codigo = ultimo_enviado.getCodigo();
                String mco_codigo = ultimo_enviado.getMaterial();
                String rec_codigo = ultimo_enviado.getRecipiente();
                // Uses the overload that also takes the material code, unlike parse.
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame, mco_codigo);

                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                // Exams below situation 2 become 1 and the rest become 3. For example, 0 gives 1
                // and 3 stays 3.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
            }
            firePacienteEnviado(ultimo_enviado.getCodigo(), ultimo_enviado.getNome(), ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getExames());
            // arquivaSQL runs only after every exam update and the sent event. An SQLException on
            // the way calls anulaSQL instead.
            Conexao.arquivaSQL();
            fireAtualizarTabela(0);
            
            ultimoEnvio = "";
            // ultimo_enviado is kept after success and is replaced on the next send.
            equipamento.mensagemEnviada("Exame enviado com sucesso para " + ultimo_enviado.getNome(), 1, 5000);

        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try { Conexao.anulaSQL(); } catch (Exception e) { }
        } catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

    private void aguardarProximoFrame () throws Exception
    {
        // Opens or renews the RX window, and the status text stays up for the same TIME_OUT.
        setRX(TIME_OUT);
        fireMensagemEnviada("Recebendo dados...", 0, TIME_OUT);
    }

	private void addListaRecebimento (String message)
	{
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	}

	/**
	 * Inicia o parse da lista de recebimentos
	 */
	private void restartThreadRecebimento ()
	{
		// A Thread can be started only once. A finished worker is replaced by a new one that
		// inherits any unprocessed messages, and so is one that already found its list empty; a
		// live worker still draining the list picks the new message up itself.
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
			// The worker created with the field is never started, so the first call replaces it
			// (it is not alive) with a fresh one that inherits its list.
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null) {
				threadRecebimento.start();
			}
		}
	}

	/**
	 * Background consumer that parses queued lines in arrival order and stops as soon as it finds
	 * the list empty.
	 */
	class ThreadRecebimento extends Thread
	{
		/**
		 * The list is also the lock that guards encerrada.
		 */
		private ArrayList<String> listaRecebimento = new ArrayList<>();
		private boolean encerrada = false;

		public ArrayList<String> getListaRecebimento ()
		{
			return listaRecebimento;
		}

		private boolean isEncerrada ()
		{
			synchronized (listaRecebimento) {
				return encerrada;
			}
		}

		public void addListaRecebimento (String message)
		{
			synchronized (listaRecebimento) {
				listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos (ArrayList<String> messages)
		{
			synchronized (listaRecebimento) {
				listaRecebimento.addAll(messages);
			}
		}

		@Override
		public void run ()
		{
			try {
				while(true) {
					String message;
					// Only the removal happens under the lock. parse runs outside it, so
					// dataChanged can keep queuing lines while a line is parsed.
					synchronized (listaRecebimento) {
						if (listaRecebimento.isEmpty()) {
							// The flag is set under the same lock as the empty check. A line added
							// after this is therefore moved to a new worker by
							// restartThreadRecebimento and is not lost.
							encerrada = true;
							break;
						}
						message = listaRecebimento.remove(0);
					}
					String resultado = parse(message);
					if (resultado != null) {
						fireMensagemEnviada(resultado, 0, TIME_OUT);
					}
					// Pauses 450 ms between lines.
					sleep(450);
				}				
			} catch (InterruptedException e) {
				// An interrupt ends the loop without setting encerrada. Once the worker is no
				// longer alive, it is still replaced.
				e.printStackTrace();
			}
		}
	}
}
