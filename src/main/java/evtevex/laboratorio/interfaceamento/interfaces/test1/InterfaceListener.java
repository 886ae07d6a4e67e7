/*
 * Handles a serial link with a lab instrument. Each frame starts with STX and ends with ETX, has a
 * one-letter type at index 1, and has an LRC character just before the terminator. Query frames
 * are acknowledged and then answered with an analysis frame. The answer depends on whether the
 * sample ID matches a request in the not-sent, pending or ready tabs, and any exams found are then
 * marked as sent in the database. Other valid frames are acknowledged and queued on a
 * ThreadRecebimento, and parse turns result frames into a stored quantitative result for the exam
 * mapped under the TEST1 code. The field ultimo_enviado holds the request being completed and ties
 * these paths together.
 */
package evtevex.laboratorio.interfaceamento.interfaces.test1;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {
    
    /**
     * Four-character answer code placed in the analysis frame: ANALISE_REQUERIDA when the sample
     * was found in a tab and its exams are being sent, ANALISE_NOT_FOUNT when the ID is malformed
     * or matches no request.
     */
    private static final String ANALISE_REQUERIDA = "0001";
    private static final String ANALISE_NOT_FOUNT = "0000";
    
    /**
     * Map keys for the fixed-position fields cut out of query and result frames by getFieldsQuery
     * and getFieldsResultado.
     */
    private static final String FIELD_WORKSTATION_NUMBER = "workstationNumber";
    private static final String FIELD_PATIENT_ID_NUMBER = "patientIdNumber";
    private static final String FIELD_RACK_NO = "rackNo";
    private static final String FIELD_POSITION = "position";
    private static final String FIELD_BAYER = "bayer";
    private static final String FIELD_RESULT = "result";
    
    /**
     * Alternative exam code passed to getIntCodigo and getReqExameLIS. A result frame carries no
     * exam code of its own, so its value is stored against the exam mapped under this code.
     */
    private static final String ALTERNATIVO = "TEST1";
    
    
    /**
     * Background consumer of validated non-query frames; restartThreadRecebimento replaces it with
     * a fresh instance once it has finished or found its list empty.
     */
    private ThreadRecebimento threadRecebimento = null;
    private InterfaceConfiguracao configuracao;
    
    /**
     * Frame type codes read from index 1 of a frame; getTipoMensagem returns null for any code
     * other than Q, T and R.
     */
    private enum TipoMensagem {
        DADOS_QUERY("Q"),
        DADOS_ANALISE("T"),
        DADOS_RESULTADO("R")
        ;

        private static TipoMensagem[] tipos = {DADOS_QUERY, DADOS_ANALISE, DADOS_RESULTADO};
        String codigo = "";
        TipoMensagem(String codigo) {
            this.codigo = codigo;
        }

        public String toString() {
            return codigo;
        }
        
        public static TipoMensagem[] getTiposMensagem() {
            return tipos;
        }
        
        public static TipoMensagem getTipoMensagem(String nome) {
            for (TipoMensagem p : tipos) {
                if (p.codigo.equals(nome))
                    return p;
            }
            return null;
        }
        
    }
    
    /**
     * Request whose exams are being marked as sent. It is set by parseQuery and enviarRequisicao,
     * cleared by encerrarTransmissao on success or by a NAK, and checked by fcTimedOut.
     */
    private InfoExameRequisicao ultimo_enviado; 
    /**
     * Last analysis frame written to the port by parseQuery; cleared together with ultimo_enviado
     * on a NAK.
     */
    private String frame;
    
    /**
     * Receive timeout in milliseconds for setRX. The configured value is in seconds, so "30" gives
     * 30000, and an empty or non-numeric setting keeps 20000.
     */
    private int timeOut = 20000;
    
    public InterfaceListener() {
        super();
        
        // The receiving thread is created and started first, so restartThreadRecebimento always
        // finds a non-null instance to check or replace.
        threadRecebimento = new ThreadRecebimento(this);
        threadRecebimento.start();
        
        // Configuration comes from the first registered equipment, so at least one must be present
        // or get(0) throws.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();

        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        
        if (!Funcoes.textoVazio(configuracao.getTimeOut()) && 
                Funcoes.isNumeric(configuracao.getTimeOut()))
            timeOut = Integer.parseInt(configuracao.getTimeOut()) * 1000;
        // An empty equipment identification defaults to "01", the two characters getFrame writes
        // at positions 2-3, where incoming frames carry the workstation number.
        if (Funcoes.textoVazio(configuracao.getIdentificacaoEquipamento()))
            configuracao.setIdentificacaoEquipamento("01");
        
    }
	
    /**
     * Only warns about a timeout when a request is still pending; the link returns to idle either
     * way.
     */
    @Override
	public void fcTimedOut(EventObject e) throws Exception {
        if (ultimo_enviado != null)
            fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
        setIdle();
	}

    /**
     * Reads one frame up to ETX from the port and answers it. A valid query frame gets ACK (char
     * 6) and is answered by parseQuery, another valid frame gets ACK and is queued for the
     * receiving thread, and a bad LRC gets NAK (char 21). With nothing complete buffered while
     * receiving, the timeout is rearmed instead.
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().removeInputString(getMsgEnd());

            // The ACK is written before parseQuery runs, so the equipment receives the
            // acknowledgement ahead of the analysis frame that parseQuery writes.
            if (!message.equals("") && getTipoMensagem(message).equals(TipoMensagem.DADOS_QUERY)) {
                if (validaMensagem(message)) {
                    getPortaCOM().write(String.valueOf((char) 6));
                    parseQuery(message);
                } else {
                    getPortaCOM().write(String.valueOf((char) 21));
                }
            } else if (!message.equals("")) { //confirmação de resultados
                if (validaMensagem(message)) {
                    getPortaCOM().write(String.valueOf((char) 6));
                    addListaRecebimento(message);
                    restartThreadRecebimento();
                } else {
                    getPortaCOM().write(String.valueOf((char) 21));
                }                
                
            } else if (isRX()) {
                aguardarProximoFrame();
            }

            
        } catch (final Exception ex) {
           
            // Errors are posted to the Swing event thread through invokeLater; Conexao.anulaSQL is
            // then called and any SQLException from it is ignored.
            SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
	                fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
                    
				}
			});
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) { }
        }
    }

	/**
	 * Rearms the receive timeout with timeOut and shows a receiving status for ten seconds.
	 */
	private void aguardarProximoFrame() throws Exception {

        setRX(timeOut);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}
                
	/**
	 * Appends the frame to the current receiving thread's list and makes sure a thread is running
	 * to take it.
	 */
	private void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
        
	}


	
    private void restartThreadRecebimento() {
        // Nothing to do while the receiving thread is alive, not interrupted and still taking messages.
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada())
            return;
        // A finished Thread, or one that found the list empty, cannot take more, so a new ThreadRecebimento is created and the
        // still pending messages are carried over to it.
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento(this);
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null)
            threadRecebimento.start();
    }

    /**
     * Only NAK (char 21) is acted upon; other handshake characters are ignored, and an exception
     * while handling it resets the link to idle.
     */
    @Override
	public void handShakeCharReceived(char c) {
		try {
			
			switch (c) {
			case (char) 21:
				tratarNegativeAck();
				break;
			}
		} catch (Exception ex) {
			fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
			ex.printStackTrace();
			setIdle();
		}
	}

    /**
     * A NAK drops the pending request without marking its exams and reports the filial, code, tube
     * and exam list of the refused sample.
     */
    private void tratarNegativeAck() {
    	if (ultimo_enviado != null) {
    		fireExcecaoEncontrada(String.format("Envio do paciente recusada pelo equipamento ID %s %s %s Exame %s", 
    				ultimo_enviado.getFilial(), ultimo_enviado.getCodigo(), ultimo_enviado.getRecipiente(), ultimo_enviado.getExames()));
    		ultimo_enviado = null;
    		frame = null;
    	}
	}

	/**
	 * Completes the pending request through encerrarTransmissao; with nothing pending it does
	 * nothing.
	 */
	private void tratarAcknowledge() {

    	if (ultimo_enviado != null) {
            encerrarTransmissao();
    	}        
	}

	/**
	 * ETX ends each frame; dataChanged takes input from the port up to this character.
	 */
	@Override
	public String getMsgEnd() {
        return String.valueOf((char) 3);
	}

	/**
	 * STX opens each frame built by getFrame; the LRC is computed on what follows it.
	 */
	@Override
	public String getMsgStart() {
        return String.valueOf((char) 2);
	}

	

    /**
     * Dispatches on the type letter: query frames go to parseQuery and result frames to
     * parseResultado, while an analysis frame is reported as an unknown type. Errors are shown
     * with the raw message, and the return value is always the empty string.
     */
    @Override
	public String parse(String message) {
        try {
            
            TipoMensagem tipo = getTipoMensagem(message);
                    
            if (TipoMensagem.DADOS_QUERY.equals(tipo)) {
                return parseQuery(message);
            } else if (TipoMensagem.DADOS_RESULTADO.equals(tipo)) {
                return parseResultado(message);
            } else {
                fireExcecaoEncontrada(String.format("Mensagem de tipo desconhecida transmitida pelo equipamento [%s]", tipo.codigo));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, 
                    "Erro ao executar parse \n+(" + message + ")\n" + e.getMessage(), e.getStackTrace());
        }
        return "";
	}


    private String parseResultado(String message) throws Exception {
        Map<String, String> fields = getFieldsResultado(message);

        // The ID is zero-filled to the configured tube length and split into filial, request and
        // tube parts; with 2, 6 and 2 digits, "0112345603" gives "01", "123456" and "03".
        String idNumber = Funcoes.preencheZero(fields.get(FIELD_PATIENT_ID_NUMBER).trim(), ParametrosGerais.getDigitosTuboFilial()
        		+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo());
        
        String fil_codigo = idNumber.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = idNumber.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = idNumber.substring(ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboFilial());

        // A non-numeric part or a filial of zero stops the parse with a report, and nothing is
        // stored.
        if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo)
                || Integer.parseInt(fil_codigo) == 0) {
        	fireExcecaoEncontrada(String.format("Requisição com formato fora do padrão %s %s %s ", 
        			fil_codigo, req_codigo, rec_codigo));
        	return "";
        }
        
        // Both statements are handed to atualizarDadosExame and closed together at the end.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

       	String int_codigo = "";
        
        try {
            // A null code and an exception end the parse with the same report.
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, ALTERNATIVO);    
            if (int_codigo == null) {
            	fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado na interface para requisição %s %s %s ", 
            			ALTERNATIVO, fil_codigo, req_codigo, rec_codigo));
            	return "";
            }
		} catch (Exception e) {
        	fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado na interface para requisição %s %s %s ", 
        			ALTERNATIVO, fil_codigo, req_codigo, rec_codigo));
        	return "";

		}
        
        ExameMaterial exame = 
            getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, ALTERNATIVO);
        if (exame == null) {
            fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado para requisição %s %s %s ", 
            		ALTERNATIVO, fil_codigo, req_codigo, rec_codigo));
            return "";
        }

        // When the sample is in the pending tab, the tab's "Código" (filial digits followed by the
        // request) and "Tubo" replace the parsed codes if they differ, so the result is stored
        // against the row that tab lists.
        Object [] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);         
        if (req != null) {
    		PanelAbaAbstrata aba = equipamento.getTab(1);
    		String codigo = (String) req[aba.getColIndice("Código")];
    		String tubo = (String) req[aba.getColIndice("Tubo")];
    		
    		String filCodigo = codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
    		String reqCodigo = codigo.substring(ParametrosGerais.getDigitosTuboFilial());
    		
    		if (!fil_codigo.equalsIgnoreCase(filCodigo) || !req_codigo.equalsIgnoreCase(reqCodigo)) {
    			fil_codigo = filCodigo;
    			req_codigo = reqCodigo;
    			rec_codigo = tubo;
    		}
    	}
    	// Only the first dot becomes a comma, so a four-character field such as "1.25" is stored
    	// as "1,25".
    	String res = fields.get(FIELD_RESULT).replaceFirst("\\.", ",");
        Map<String, Object> dados = new HashMap<String, Object>();
        dados.put("resultado_quantitativo", res);
        atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), 
                exame.getCodigoMaterial(), int_codigo, dados);
        
        fireAtualizarTabela(1);
        fireAtualizarTabela(2);
        
        Conexao.fecharStatement(st, st2);
        
        return "";
    }

    
    /**
     * A query frame only needs the two-character workstation at 2-3 and the 15-character sample ID
     * at 4-18.
     */
    private Map<String, String> getFieldsQuery(String message) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put(FIELD_WORKSTATION_NUMBER, message.substring(2, 4));
        fields.put(FIELD_PATIENT_ID_NUMBER, message.substring(4, 19));
        
        return fields;       
    }

    /**
     * Result frames add rack, position, a two-character field and the four-character result at
     * 25-28, so a frame shorter than 29 characters throws StringIndexOutOfBoundsException.
     */
    private Map<String, String> getFieldsResultado(String message) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put(FIELD_WORKSTATION_NUMBER, message.substring(2, 4));
        fields.put(FIELD_PATIENT_ID_NUMBER, message.substring(4, 19));
        fields.put(FIELD_RACK_NO, message.substring(19, 21));
        fields.put(FIELD_POSITION, message.substring(21, 23));
        fields.put(FIELD_BAYER, message.substring(23, 25));
        fields.put(FIELD_RESULT, message.substring(25, 29));

        return fields;       
    }
    
	/**
	 * Answers a sample query. After the same ID split as parseResultado, it looks for the request
	 * in the not-sent, pending and ready tabs in that order and collects the exam names. It then
	 * writes an analysis frame with ANALISE_REQUERIDA and marks the exams as sent through
	 * encerrarTransmissao without waiting for an ACK.
	 */
	private String parseQuery(String message) throws IOException, SQLException {
        Map<String, String> fields = getFieldsQuery(message);
        
        int tam = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

        String idAmostra = Funcoes.preencheZero(fields.get(FIELD_PATIENT_ID_NUMBER).trim(), tam);

        String fil_codigo = idAmostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboFilial(), 
        		ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = idAmostra.substring(ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboFilial());

        if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo)
                || Integer.parseInt(fil_codigo) == 0) {
        	// A malformed ID is still answered, with ANALISE_NOT_FOUNT and the raw 15-character
        	// field.
        	fireExcecaoEncontrada(String.format("Requisição não interfaceada: %s %s %s", fil_codigo, req_codigo, rec_codigo));
        	enviaRequisicaoSemExame(fields.get(FIELD_PATIENT_ID_NUMBER));
        	return "";
        }
                
        String pac_nome = null;
        String pac_sexo = null;
        String pac_idade = null;
        String rack = null;
        String prioridade = null;
        String int_codigo = null;
        String mco_codigo = null;
        
        StringBuilder pac_exames = new StringBuilder("");
        
        // With grouped guides, the lookup uses the mother request returned by BDUtil, zero-filled
        // to the request digits; the filial and tube parts stay as queried.
        String requisicaoMae = req_codigo;
        if (ParametrosGerais.isAgruparGuiasInterface())
            requisicaoMae = Funcoes.preencheZero(BDUtil.getReqMultiGuiaMae(fil_codigo, req_codigo), ParametrosGerais.getDigitosTuboRequisicao());
        
        
        Object [] req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_NAOENVIADOS);
        // aba must be the tab the row came from, because every column index read from req below is
        // looked up in it.
        PanelAbaAbstrata aba = getAba(ABA_NAOENVIADOS);
        if (req != null) {
            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_NAOENVIADOS);
            for (Object [] r : reqs) {
                pac_exames.append(((String) r[aba.getColIndice("Exame")])).append(" ");
            }
        }
        
        // Only reached when the not-sent tab had no row; all pending rows for the sample
        // contribute their exams.
        if (req == null) {
            req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PENDENTES);
            aba = equipamento.getTab(1);
            if (req != null) {
                List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PENDENTES);
                for (Object [] r : reqs) {
                    pac_exames.append(((String) r[aba.getColIndice("Exame")])).append(" ");
                }
            }
        }    
        if (req == null) {

            // In the ready tab only exams whose "Sit" is above 2 are collected; if none qualify,
            // the found row's own exam is used further down.
            req = getRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PRONTOS);         
            if (req != null) {
                
                aba = equipamento.getTab(2);
                
                if (req != null) {
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, requisicaoMae, rec_codigo, ABA_PRONTOS);
                    for (Object [] r : reqs) {
                        if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2)
                            pac_exames.append(((String) r[aba.getColIndice("Exame")])).append(" ");
                    }
                }
                
            }
        }   
        
		// No tab holds the sample, so the equipment gets the not-found answer for the raw ID.
		if (req == null) {
        
			fireExcecaoEncontrada(String.format("Requisição não interfaceada: %s %s %s", fil_codigo, req_codigo, rec_codigo));
        	enviaRequisicaoSemExame(fields.get(FIELD_PATIENT_ID_NUMBER));
        	return "";
        }    

        if (req != null) {
        	// The codes shown in the tab replace the parsed ones, so with grouped guides the
        	// request refers to the row that was found.
        	String codigo = (String) req[aba.getColIndice("Código")];
        	String tubo = (String) req[aba.getColIndice("Tubo")];
        	
        	String filCodigo = codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        	String reqCodigo = codigo.substring(ParametrosGerais.getDigitosTuboFilial());
        	
        	fil_codigo = filCodigo;
        	req_codigo = reqCodigo;
        	rec_codigo = tubo;
        }

        // Columns missing from the tab give null; age and priority stay null on this path.
        pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
        pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
        String data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
        String hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
        rack =  aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
        int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
        mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
        
        // Covers the case where no row added an exam, such as a ready row with "Sit" of 2 or less.
        if (Funcoes.textoVazio(pac_exames.toString())) {
            pac_exames.append((String) req[aba.getColIndice("Exame")]);  
        }
        ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, 
        		pac_nome, pac_idade, pac_sexo, data, hora, pac_exames.toString());
        ultimo_enviado.setInterface(int_codigo);
        // The reply echoes the received 15-character ID unchanged, not the codes taken from the
        // tab.
        frame = getFrame(fields.get(FIELD_PATIENT_ID_NUMBER), ANALISE_REQUERIDA);
        getPortaCOM().write(frame);
        // The exams are marked as sent right after writing. When this succeeds, ultimo_enviado is
        // already null, and a later NAK finds nothing to report.
        encerrarTransmissao();
        fireAtualizarTabela(0);
        fireAtualizarTabela(1);
        return "";
        
    }

    
    /**
     * Builds STX, "T", equipment identification, the ID, the four-character answer code, the LRC
     * and ETX. With a two-character identification, the type and identification take positions 1-3
     * and the ID positions 4-18, as in an incoming query.
     */
    private String getFrame(String id, String analiseRequerida) {
    	StringBuilder frame = new StringBuilder();
        frame.append(getMsgStart());
        frame.append(TipoMensagem.DADOS_ANALISE.toString());
        frame.append(configuracao.getIdentificacaoEquipamento());
        frame.append(id);
        frame.append(analiseRequerida);
        
        // The LRC is computed over the frame without the start character, matching what
        // validaMensagem checks on incoming frames.
        String check = String.valueOf(Checksum.getLRC(frame.toString().substring(1, frame.length())));
         
        frame.append(check);
        frame.append(getMsgEnd());
        
        return frame.toString();
    }

	/**
	 * Sends the not-found answer for an ID that matched no request; ultimo_enviado is left
	 * untouched.
	 */
	private void enviaRequisicaoSemExame(String id) throws IOException {
		String frame = getFrame(id, ANALISE_NOT_FOUNT);
		getPortaCOM().write(frame);
	}

    /**
     * Reads the type letter at index 1, right after STX; unknown letters map to null.
     */
    private TipoMensagem getTipoMensagem(String message) {
        String tipo = message.substring(1, 2);
        return TipoMensagem.getTipoMensagem(tipo);
    }
    

    
    
    
    /**
     * Takes the character before the terminator as the received LRC and recomputes it over
     * everything between STX and that character, so the message needs at least three characters. A
     * mismatch is reported with both characters and their hex codes before false is returned.
     */
    public boolean validaMensagem(String message) {
        String check = message.substring(message.length()-2, message.length()-1);
        String checkCalc = String.valueOf(Checksum.getLRC(message.substring(1, message.length()-2)));
        boolean ok = checkCalc.equals(check);
        if (!ok) {
            fireExcecaoEncontrada(String.format("Checksum inválido recebido [%s-%x] calculado [%s-%x]", 
            		check, (int) check.charAt(0), checkCalc, (int) checkCalc.charAt(0)));
        }
        return ok;
    }
    


    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
            String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo,
            String mco_codigo, String rec_codigo, String exames, String acao) {

        // In host-query mode this does nothing; otherwise the request is recorded and its exams
        // are marked as sent at once, without writing a frame.
        if (!configuracao.getModoHostQuery()) {
            ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, 
                    pac_nome, pac_idade, pac_sexo, data, hora, exames);
            ultimo_enviado.setInterface(int_codigo);
            encerrarTransmissao();
        }
        return "";
    }

    
    /**
     * Marks each exam of ultimo_enviado: a situation read from the database below 2 becomes 1,
     * otherwise 3. The changes are archived with Conexao.arquivaSQL, a tab is refreshed and
     * ultimo_enviado is cleared; on an exception it stays set.
     */
    private void encerrarTransmissao() {
        
    	try {
    		if (ultimo_enviado == null || ultimo_enviado.getExames() == null)
    			return;
    		
            Statement st = Conexao.getStatement();
            int situacao = 0;
            // split with limit 0 drops trailing empty strings, so the space parseQuery leaves
            // after the last exam adds no empty exam.
            String [] exames = ultimo_enviado.getExames().split(" ", 0);
            for (String exame : exames) {
            	String fil_codigo = ultimo_enviado.getFilial();
            	String req_codigo = ultimo_enviado.getCodigo();
            	String mco_codigo = ultimo_enviado.getMaterial();
            	String rec_codigo = ultimo_enviado.getRecipiente();
            	String int_codigo = ultimo_enviado.getInterface();
            	
                situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, 
                        int_codigo, null, situacao < 2 ? 1 : 3);
            	
                // req_codigo was read from ultimo_enviado just above, so the patient-sent event
                // fires once for every exam.
                if (req_codigo.equals(ultimo_enviado.getCodigo()))
                	firePacienteEnviado(ultimo_enviado.getCodigo(), ultimo_enviado.getNome(), ultimo_enviado.getSexo(), ultimo_enviado.getIdade(), 
                		ultimo_enviado.getData(), ultimo_enviado.getHora(), ultimo_enviado.getExames());
            }
            Conexao.fecharStatement(st);
            
            Conexao.arquivaSQL();
            // Only the last exam's situation picks the tab: for exams "A B" with situations 1 and
            // 3, A becomes 1, B becomes 3 and tab 2 is refreshed.
            fireAtualizarTabela(situacao < 2 ? 0 : 2);
        	equipamento.mensagemEnviada("Exame enviado com sucesso para " + ultimo_enviado.getNome(), 0, 5000);
            ultimo_enviado = null;           
            
        } catch (SQLException ex) {
            // A database error is shown and Conexao.anulaSQL is called, ignoring any error it
            // raises.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (Exception ex1) { }

    	} catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    
    }
    
    
    /**
     * Same handling as dataChanged() for a frame passed in rather than read from the port; the
     * receive-timeout branch is only reached for an empty string.
     */
    public void dataChanged(String message) {
        try { 
            
            if (!message.equals("") && getTipoMensagem(message).equals(TipoMensagem.DADOS_QUERY)) {
                if (validaMensagem(message)) {
                    getPortaCOM().write(String.valueOf((char) 6));
                    parseQuery(message);
                } else {
                    getPortaCOM().write(String.valueOf((char) 21));
                }
            } else if (!message.equals("")) { //confirmação de resultados
                if (validaMensagem(message)) {
                    getPortaCOM().write(String.valueOf((char) 6));
                    addListaRecebimento(message);
                    restartThreadRecebimento();
                } else {
                    getPortaCOM().write(String.valueOf((char) 21));
                }                
                
            } else if (isRX()) {
                aguardarProximoFrame();
            }

            
        } catch (final Exception ex) {
           
            SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
	                fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
				}
			});
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) { }
        }
    }



}
