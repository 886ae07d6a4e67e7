package evtevex.laboratorio.interfaceamento.interfaces.labmax400;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Interface de Interfaceamento para o LABMAX 400
 */
public class InterfaceListener extends InterfaceASTMListener {
	
	private boolean recebendoDados = false;
	private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
	
	protected String host_fil_codigo = null;
	protected String host_req_codigo = null;
	protected String host_rec_codigo = null;
	
	protected boolean hostQuery = false;
	private boolean enviando = false;
	private boolean recebeuEOT = false;
	
	InterfaceConfiguracao configuracao = new InterfaceConfiguracao();
	
    /** Creates a new instance of InterfaceListener */
    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        
        MAX_PATIENT_NAME_CHARS = 36;
        HOST_NAME = "HOST";
        INSTRUMENT_NAME = "Analyzer";
        
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }
    
    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
    	try {
    		String sampleId = starting_range.trim();
    		this.hostQuery = true;
    		
    		if (Funcoes.textoVazio(sampleId)) {
    			this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
    			return;
    		}
    		
    		if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
    			this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
    			return;
    		}
    		
    		this.host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
    		sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());

    		this.host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
    		this.host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());

    		this.hostQuery = true;
    		if (this.recebeuEOT) {
    			this.recebeuEOT = false;
    			this.responseHostQuery();
    		}
    		
    	} catch (Exception e) {
    		ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 400: Host Query Response");
    	}
    }
    
    public void responseHostQuery() {
    	try {
    		String fil_codigo = this.host_fil_codigo;
    		String req_codigo = this.host_req_codigo;
    		String rec_codigo = this.host_rec_codigo;
    		String pac_nome = null;
    		String pac_sexo = null;
    		String pac_idade = null;
    		String data = null;
    		String hora = null;
    		String prioridade = null;
    		String int_codigo = null;
    		String mco_codigo = null;
    		String pac_exames = null;
    		String acao = "A";
    		
    		if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
    			return;
    		}
    		
			Object[] req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);
    		PanelAbaAbstrata aba = this.equipamento.getTab(0);
    		
			if (req != null) {
				pac_exames = (String) req[aba.getColIndice("Exame")];
			}
			
			if (req == null) {
    			req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
    			aba = this.equipamento.getTab(1);
    			
    			if (Funcoes.textoVazio(pac_exames) && req != null && aba != null) {
        			pac_exames = (String) req[aba.getColIndice("Exame")];
    			}
    			
    			if (req != null) {
    				pac_exames = pac_exames + " ";
    				List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
    				
    				for (Object[] r : reqs) {
						pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
    				}
    				
    				pac_exames = pac_exames.trim();
    			}
    		}
			
			List<String> examesRepetir = new ArrayList<String>();
			
			if (req == null) {
    			req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2, this.configuracao.getPesquisarRepeticaoAbaProntos());
    			
    			if (req != null) {
        			aba = this.equipamento.getTab(2);
    				if (Funcoes.textoVazio(pac_exames)) pac_exames = "";
    				
    				if (req != null) {
    					List<Object[]> reqs = null;
    					
    					reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);

        				for (Object[] r : reqs) {
        					String exame = "";
        					boolean isRepetir = false;
        					
        					if (this.configuracao.getPesquisarRepeticaoAbaProntos()) {
        						String situacao = (String) r[aba.getColIndice("Sit")];
                				isRepetir = Integer.parseInt(situacao) == 3 || Integer.parseInt(situacao) == 5;
                				exame = (String) r[aba.getColIndice("Exame")] + " ";
                				int_codigo = (String) r[aba.getColIndice("Interface")];
        						mco_codigo = (String) r[aba.getColIndice("Cód. Mat.")];
        						rec_codigo = (String) r[aba.getColIndice("Tubo")];
        						
        						if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.trim(), mco_codigo)) {
									Statement st = Conexao.getStatement();
									ExameMaterial[] desm = {new ExameMaterial(exame.trim(), Integer.parseInt(mco_codigo))};
									desm = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, desm);
									Conexao.fecharStatement(st);
									
									for (ExameMaterial exameMaterial : desm) {
										int sit = BDUtil.getExmSituacaoFilho(fil_codigo, int_codigo, req_codigo, exameMaterial.getNomeExame(), mco_codigo, rec_codigo);
										isRepetir = sit == 3 || sit == 5;
										
										if (isRepetir) {
											if (!examesRepetir.contains(exameMaterial.getNomeExame())) examesRepetir.add(exameMaterial.getNomeExame());
											exame = "";
										}
									}
									
        							continue;
        						} else if (isRepetir && !examesRepetir.contains(exame.trim())) {
        							examesRepetir.add(exame.trim());
        						}
        					}
        				}
        				
        				pac_exames = StringUtil.implode(examesRepetir, " ");
    				}
    			}
    		}
			
			this.host_fil_codigo = null;
			this.host_req_codigo = null;
			this.host_rec_codigo = null;
			
    		if (req != null) {
    			pac_nome =  aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
        		pac_sexo =  aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
        		data =  aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
        		hora =  aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
        		int_codigo =  aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
        		mco_codigo =  aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
        		
    			this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
    			
    		} else {
    	        this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(this.DELIMITERS, this.PASSWORD, this.HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME, this.INSTRUMENT_SYSTEM_VERSION));
    			this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
    			this.tx_list = this.makeFrames(this.tx_list);
    			this.tx_list.resetUltimoLido();
    			this.setTX(TIME_TX);
    			this.tx_counter = 0;
    			this.getPortaCOM().write(String.valueOf('\u0005'));
    			this.enviando = true;
    		}
    		
    	} catch (Exception e) {
    		ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 400: Host Query Response");
    	}
    }

	/**
	 * Envia somente cabeçalho e rodapé, sem exames
	 * @param fil_codigo
	 * @param req_codigo
	 */
	private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try {
            if (this.tx_list == null) this.tx_list = new MemoryList();
            if (this.rx_list == null) this.rx_list = new MemoryList();
            
            this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(this.DELIMITERS, this.PASSWORD, this.HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME, this.INSTRUMENT_SYSTEM_VERSION));
            if (this.tx_list.size() < 0) throw new Exception("Não foi possível montar o cabeçalho de envio");

            this.tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
            if (this.tx_list.size() < 0) throw new Exception("Não foi possível montar o rodapé de envio");
            
            this.tx_list = this.makeFrames(this.tx_list);
            this.tx_list.resetUltimoLido();
            this.setTX(TIME_TX);
            this.tx_counter = 0;
            this.getPortaCOM().write(String.valueOf('\u0005'));
    		this.enviando = true;
    		
        } catch (Exception e) {
        	ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
            	ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }
	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
		try {
	        this.tx_list.clear();
	        this.rx_list.clear();

	        this.req_codigo = req_codigo;
	        this.fil_codigo = fil_codigo;
	        this.int_codigo = int_codigo;
	        this.pac_nome = pac_nome;
	        this.pac_sexo = pac_sexo;
	        this.req_idade = pac_idade;
	        this.req_data = data;
	        this.req_hora = hora;
	        this.mco_codigo = mco_codigo;
	        this.rec_codigo = rec_codigo;
	        this.pac_exames = pac_exames;
	        this.exames = pac_exames.split(" ", 0);
	        this.ultima_acao = acao;
			this.curva = false;
			this.rec_tuboPai = "";
			this.examesFilho = new LinkedList<String>();
	        
	        // Fora de uma host query, apenas marca os exames para repetir
	        if (!this.hostQuery && acao.equalsIgnoreCase("A") && this.configuracao.getPesquisarRepeticaoAbaProntos()) { 
	        	this.marcarExamesParaRepetir();
	        	return "";
	        }
			
			ExameMaterial[] alternativos = null;
			ExameMaterial[] listaCurva = null;
			Map<String, List<ExameMaterial>> alternativosCurva = null;
	
	        String short_name = StringUtil.removerAcentos(pac_nome);
	        if (short_name.length() > MAX_PATIENT_NAME_CHARS)
	            short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
	        
	        fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
	        
	        StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
	        StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
	
	        rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
	        codigo.append(rec_codigo);
	        
	        Statement st = Conexao.getStatement();
	        
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(this.exames, mco_codigo);
			String exame = exa_lista[0].toString();
			
			List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
			exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
			
			String tipo_amostra = "";
			
			if (exa_lista != null) {
				exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
				tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
				if (Funcoes.textoVazio(tipo_amostra)) tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
				alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
		        alternativos = ExamesUtil.removeDuplicados(alternativos);
	        }

			if (!exa_listaCurva.isEmpty()) {
				List<String> exameCurva = new ArrayList<String>();
				
				for (ExameMaterial exameMaterial : exa_listaCurva) {
					exameCurva.add(exameMaterial.getNomeExame());
				}
				
				List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);

				for (String req : requisicoes) {
					if (Funcoes.textoVazio(this.rec_tuboPai)) {
						this.rec_tuboPai =  BDUtil.getExameDesmembradoTuboPai(fil_codigo, req, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
					}
					
					if (Funcoes.textoVazio(tipo_amostra)) {
						tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
					}
					
					listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
					listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
					alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, this.rec_tuboPai, true, this.examesFilho);
					
					if (null != alternativosCurva && !alternativosCurva.isEmpty()) {
						break;
					}
				}
			}
			Conexao.fecharStatement(st);

			if (Funcoes.textoVazio(tipo_amostra)) {
				if (exa_lista != null) {
					for (ExameMaterial ex : exa_lista) {
						tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
						if (!Funcoes.textoVazio(tipo_amostra)) break;
					}
				}
				
				if (Funcoes.textoVazio(tipo_amostra)) {
					for (String exFilho : this.examesFilho) {
						tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
						if (!Funcoes.textoVazio(tipo_amostra)) break;
					}
				}
			}
			
	        this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(this.DELIMITERS, this.PASSWORD, this.HOST_NAME, this.HOST_SYSTEM_VERSION, null, this.INSTRUMENT_NAME, this.INSTRUMENT_SYSTEM_VERSION));
	        
	        String t;
	        
	        StringBuilder patient_id = new StringBuilder();
	        patient_id.append(fil_codigo).append(req_codigo);

	        Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
	        String laboratory_pid = null;
	        
	        t = getPatientRecord(1, patient_id.toString(), laboratory_pid, short_name, pac_sexo, dataNasc);
	        this.tx_list.add(t);
	
	        int seq = 0;
	        
	        if (alternativos != null && alternativos.length > 0) {
	            seq++;
	            t = getOrderRecord(seq, codigo.toString(), alternativos, acao, tipo_amostra);
	            this.tx_list.add(t);
	        }
	        
			if (alternativosCurva != null && alternativosCurva.size() > 0) {
				String cod = sample_id.toString();
				this.curva = true;
				
				for (String key : alternativosCurva.keySet()) {
					sample_id.setLength(0);
					sample_id.append(cod);
					
					String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
					
					seq++;
					t = getOrderRecord(seq, sample_id.append(tubo).toString(), alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), acao, tipo_amostra);
					this.tx_list.add(t);
				}
			}

	        t = ASTMStandard.getDefaultTerminationRecord("N");
	        this.tx_list.add(t);
	        
	        this.tx_list = this.makeFrames(this.tx_list);
	        this.tx_list.resetUltimoLido();
	        this.setTX(TIME_TX);
	        this.tx_counter = 0;
	        this.getPortaCOM().write(String.valueOf('\u0005'));
	        this.enviando = true;
	        
	        return "Enviando requisi??o de " + pac_nome;
	        
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			}
			
			return "Erro ao enviar exames: " + e.toString();
		}
	}
	
    private void marcarExamesParaRepetir() throws SQLException {
    	Statement st = Conexao.getStatement();
    	
    	if (this.exames != null && !Funcoes.textoVazio(this.mco_codigo)) {
    		for (int i = 0; i < this.exames.length; i++) {
    			if (Funcoes.textoVazio(this.rec_tuboPai) || !this.curva || this.examesFilho.isEmpty()) {
    				if (!this.examesFilho.isEmpty()) {
    					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
    					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
    					BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
    				} else {
    					int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
    					atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
    				}
    				
    			} else {
    				for (String exame : this.examesFilho) {
    					int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, this.rec_tuboPai, exame, mco_codigo);
    					BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, this.rec_tuboPai, situacao < 2 ? 1 : 3);
    				}
    				
    				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
    				if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
    					atualizarSituacaoExame(st, fil_codigo, req_codigo, this.rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
    				}
    			}
    		}
    		
    		Conexao.arquivaSQL();
    		String acao = this.ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
    		fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + this.pac_nome, 0, 10000);
    		
    	} else {
    		fireMensagemEnviada("Nenhum exame localizado para encerrar para " + this.pac_nome, 0, 10000);
    	}
    	Conexao.fecharStatement(st);
    }
	
    private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String pac_nome, String pac_sexo, Date dataNasc) {
        StringBuilder record = new StringBuilder("P|");
        record.append(patient_sequence);
        record.append("|");
        record.append(patient_id == null ? "" : patient_id);
        record.append("|");
        record.append(laboratory_pid == null ? "" : laboratory_pid);
        record.append("||");
        record.append(pac_nome);
        record.append("||");
        record.append(dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc));
        record.append("|");
        record.append(pac_sexo == null ? "" : pac_sexo);
        record.append("|");
        record.append('\r');
        return record.toString();
    }
    
    private String getOrderRecord(int order_sequence, String sample_id, ExameMaterial[] test_item_numbers, String action_code, String sample_type) {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence).append("|");
        record.append(sample_id == null ? "" : sample_id).append("|");
	
        record.append("|");
	
        if (test_item_numbers != null && test_item_numbers[0] != null) {
            record.append("^^^");
            record.append(test_item_numbers[0].getNomeExame());
            
            for (int i = 1; i < test_item_numbers.length; i++) {
            	if (test_item_numbers[i] != null) {
                    record.append("\\").append("^^^");
                    record.append(test_item_numbers[i].getNomeExame());
            	}
            }
        }
        
        record.append(StringUtil.repeteCaractere('|', 7));
	
        record.append(action_code == null ? "" : action_code);
        record.append(StringUtil.repeteCaractere('|', 4));
        record.append(sample_type == null ? "" : sample_type); 
        record.append("|").append(sample_type == null ? "" : sample_type);
        record.append(StringUtil.repeteCaractere('|', 14));
        record.append('\r');
        
        return record.toString();
    }
	
    public void addListaRecebimento(String message) {
    	threadRecebimento.addListaRecebimento(message);
    }
    
	public void restartThreadRecebimento() {
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
				ArrayList<String> lista = threadRecebimento.getListaRecebimento();
				threadRecebimento = new ThreadRecebimento();
				threadRecebimento.addListaRecebimentos(lista);
			}
			
			if (threadRecebimento != null) threadRecebimento.start();
		}
	}

	@Override
	protected void tratarEndOfTX() throws Exception {
		super.tratarEndOfTX();
		this.recebeuEOT = true;
		
		if (this.hostQuery || (!Funcoes.textoVazio(host_fil_codigo) && !Funcoes.textoVazio(host_req_codigo) && !Funcoes.textoVazio(host_rec_codigo))) {
			this.responseHostQuery();
		}
	}

	@Override
	protected void encerrarTransmissao() throws Exception {
		super.encerrarTransmissao();
		
		if (this.enviando) {
			this.enviando = false;
			this.hostQuery = false;
		}
	}

	@Override
    public void dataChanged() {
		try {
			String message = this.getPortaCOM().getInputString();
    		
    		if (message.length() == 2 && message.equals(String.valueOf((char) 4) + String.valueOf((char) 5))) {
				this.getPortaCOM().write(String.valueOf('\u0006'));
    		}

    		message = this.getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals("")) {
            	this.addListaRecebimento(message);
    			this.restartThreadRecebimento();
				this.getPortaCOM().write(String.valueOf('\u0006'));
            	
            	if (this.isRX()) this.aguardarProximoFrame();
            	
            } else {
            	if (this.isRX()) this.aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            this.fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            
            try {
            	Conexao.anulaSQL();
            } catch (SQLException e) {
				
			}
        }
	}
	
	@Override
	public String getErroTraduzido(String erro) {
		return null;
	}
	
    @Override
    public void teste() {
    	final String reqs1 = "0101198904";
    	
		this.query(reqs1);
    }
    
	private void resultado(final String reqs1) {
		this.parse(this.equipamento.arruma("[STX]1H|\\^&|||Analyzer|||||||||20160407092254[CR][ETX]C5[LINE]"));
		this.parse(this.equipamento.arruma("[STX]2P|1|0100019827|||LABMAX^400^TESTE||20010808|M|||||||0||||||||||^^^|[CR][ETX]0B[LINE]"));
		this.parse(this.equipamento.arruma("[STX]3C|1|I||G[CR][ETX]37[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^59|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^59|107|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^02|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^02|257|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^10|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^10|357|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^61|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^61|457|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^57|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^57|557|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^64|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^64|6.4|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^65|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^65|6.5|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]4O|1|" + reqs1 + "||^^^05|||20160407000000||0|||||||02[CR][ETX]A7[LINE]"));  
		this.parse(this.equipamento.arruma("[STX]5C|1|I||G[CR][ETX]39[LINE]"));
		this.parse(this.equipamento.arruma("[STX]6R|1|^^^05|5.0|U/L||N||||||20160407092253[SP][SP][SP][SP][SP][SP][CR][ETX]5A[LINE]"));
		this.parse(this.equipamento.arruma("[STX]7L|1[CR][ETX]40[LINE]"));
	}
	
	protected void query(final String reqs1) {
		// comeca pelo HOST tratando o Cabecalho
		this.parse(this.equipamento.arruma("[STX]1H|\\^&|||BiOLiS[SP]NEO^SYSTEM1|||||HOST^P_1||P|1|20151127154951[CR][ETX]F6[LINE]"));
		
		// Recebe Solicitacao
		this.parse(this.equipamento.arruma("[STX]2Q|1|" + reqs1 + "||ALL||||||||O[CR][ETX]16[LINE]"));
		this.parse(this.equipamento.arruma("[STX]3L|1|N[CR][ETX]06[LINE]"));

		// simula EOT seguido de ACKs
		this.handShakeCharReceived((char) 4);
		for (int i = 0; i < 10; ++i)
			this.handShakeCharReceived('\u0006');
		this.handShakeCharReceived('\u0006');
		for (int i = 0; i < 10; ++i)
			this.handShakeCharReceived('\u0006');
	}

	class ThreadRecebimento extends Thread {
		private ArrayList<String> listaRecebimento = new ArrayList<String>();
		private boolean encerrada = false;

		public ArrayList<String> getListaRecebimento() {
			return listaRecebimento;
		}

		private boolean isEncerrada() {
			synchronized (listaRecebimento) {
				return encerrada;
			}
		}

		public void addListaRecebimento(String message) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.add(message);
			}
		}

		public void addListaRecebimentos(ArrayList<String> messages) {
			synchronized (listaRecebimento) {
				this.listaRecebimento.addAll(messages);
			}
		}
		
		public boolean listaDeExamesProcessando() {
			return this.listaRecebimento.size() > 0;
		}

		@Override
		public void run() {
			String resultado;
			
			try {
				while (true) {
					String message;
					synchronized (this.listaRecebimento) {
						if (this.listaRecebimento.isEmpty()) {
							encerrada = true;
							break;
						}
						message = this.listaRecebimento.remove(0);
					}
					resultado = parse(message);
					if (resultado != null) fireMensagemEnviada(resultado, 0, 10000);
					sleep(450);
				}
				
				if (!equipamento.getStatusFecharInterfaceamento().isExportando()) fireAtualizarTabela(2);
				
			} catch (InterruptedException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
				
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}
	}
}
