package evtevex.laboratorio.interfaceamento.interfaces.optmize;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {
	
	private String NOME_EXAME = "HEMOG";
	
	//Timeout do equipamento em milissegundos
	public static final int EQUIP_TIMEOUT = 5000;

	String int_codigo = "";
	String fil_codigo;
	String req_codigo;
	String mco_codigo;
	String rec_codigo;
	String pac_nome;
	String pac_exames;
	String pac_sexo;
	String req_idade;
	String req_data;
	String req_hora;
	String acao;
	String frame;
	
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		this.fil_codigo=fil_codigo;
		this.req_codigo=req_codigo;
		this.pac_nome=pac_nome;
		this.pac_sexo=pac_sexo;
		this.req_idade=pac_idade;
		this.req_data=data;
		this.req_hora=hora;
		this.mco_codigo=mco_codigo;
		this.rec_codigo=rec_codigo;
		this.pac_exames=exames;
		this.int_codigo=int_codigo;
		this.acao=acao;

		//Os eventos enviados pelo equipamento são tratados na rotina padrão dataChanged()
		try {
			encerrarTransmissao();

			return "Enviando requisição de "+pac_nome;
		} catch (Exception e) {
			return e.getMessage();
		}
	}
	
	@Override
	public String getMsgEnd() {
		return String.valueOf('\u0003');
	}

	@Override
	public String getMsgStart() {
		return String.valueOf('\u0002');
	}

	@Override
	public synchronized String parse(String message) {
		String retorno = null;
		String checksum = null;
		
		if (!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
			return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
		}
		
		if (message.startsWith(getMsgStart())) {
			message = message.replaceFirst(getMsgStart(), "");//remove STX do inicio
		}
		
		if (message.endsWith(getMsgEnd())) {
			message = message.replaceFirst(getMsgEnd() , "");//remove ETX do final
		}
		
		if (!validaCheckSum(message)) {
			return "Erro ao receber o bloco de resultados, checksum inválido";
		}

		String[] fields = message.split(";");

		if(fields == null || fields.length <= 0) {
			return "Erro ao realizar parse dos dados recebidos";
		}
		
		//Faz o parse local
		try {
			retorno = parseResults(fields);
			
			if (retorno == null) {
				return "";
			} else if (retorno.startsWith("Erro")) {
				return retorno;
			}
			
			Conexao.arquivaSQL();
			RefreshTimer.waitAndRefresh(this,2000);
			return retorno;
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
			
			try {
				Conexao.anulaSQL();
				return "Erro ao inserir resultados recebidos ao banco de dados";
			} catch (SQLException ex1) {
				ErrorLogger.mostraMensagem(null, ex1.getMessage(), ex1.getStackTrace());
			    return "Erro ao anular os dados recebidos";
			}
		}
	}

	/**
	 * Faz o parse dos dados recebidos
	 * @param fields
	 * @return
	 * @throws SQLException 
	 */
	private String parseResults(String[] fields) throws SQLException {
		String ident = fields[0];//Identificador do tubo
		
		if(Funcoes.textoVazio(ident) || !Funcoes.isNumeric(ident)) {
			fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
			return null;
		} else {
			try {
				Long.parseLong(ident);
			} catch (Exception e) {
				fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + ident);
				return null;
			}
		}

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();

		if(ident.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
			fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + ident);
			return null;
		}
		
		try {
			
			String filCodigoTubo = ident.substring(0 , ParametrosGerais.getDigitosTuboFilial());
			String tubCodigoTubo = ident.substring(ident.length() - ParametrosGerais.getDigitosTuboTubo());
			String reqCodigoTubo = ident.substring(ParametrosGerais.getDigitosTuboFilial() , ident.length() - ParametrosGerais.getDigitosTuboTubo());
			
			String int_codigo = getIntCodigo(filCodigoTubo, reqCodigoTubo, tubCodigoTubo, NOME_EXAME);

			String mco_codigo = BDUtil.getExmCodigoMaterial(filCodigoTubo, int_codigo, reqCodigoTubo, tubCodigoTubo);
			
			if(int_codigo == null) {
				int situacao = getExameSituacao(st, filCodigoTubo, int_codigo, reqCodigoTubo, NOME_EXAME, mco_codigo, tubCodigoTubo);
				StringBuilder s = new StringBuilder();
				s.append("Não foi possível encontrar o exame! O exame encontra-se ");
				if(situacao == 8)
					s.append("exportado!");
				else
					s.append("sem situação!");
				s.append("(").append(reqCodigoTubo).append(")");
				fireExcecaoEncontrada(s.toString());
				return null;
			}
			
			BDUtil.getReqExames(filCodigoTubo, int_codigo, reqCodigoTubo, tubCodigoTubo);
			
			Map<String, Object> hemograma = new HashMap<String, Object>();
			hemograma.put("leucocitos", fields[3]);
			hemograma.put("linfocitos_tipicos_percentual", fields[5]);
			hemograma.put("linfocitos_tipicos_contagem", fields[7]);
			hemograma.put("monocitos_percentual", fields[9]);
			hemograma.put("monocitos_contagem", fields[11]);
			hemograma.put("neutrofilo_contagem", fields[13]);
			hemograma.put("neutrofilo_percentual", fields[15]);
			hemograma.put("eosinofilos_contagem", fields[17]);
			hemograma.put("bastonados_contagem", fields[18]);
			hemograma.put("hemacias", fields[19]);
			hemograma.put("rdw", fields[21]);
			hemograma.put("rdw_sd", fields[23]);
			hemograma.put("plaquetas", fields[25]);
			hemograma.put("vpm", fields[27]);
			hemograma.put("pct", fields[29]);
			hemograma.put("pdw", fields[31]);
			hemograma.put("hgb", fields[33]);
			hemograma.put("hct", fields[35]);
			hemograma.put("vcm", fields[37]);
			hemograma.put("hcm", fields[39]);
			hemograma.put("chcm", fields[41]);
			
			ExameMaterial exame = getReqExameLIS(filCodigoTubo, int_codigo, reqCodigoTubo, tubCodigoTubo, NOME_EXAME);
			
			if(exame == null) {
				fireExcecaoEncontrada(new StringBuilder(reqCodigoTubo).append(" - ").append("Não foi encontrada").toString());
			} else {
				atualizarDadosExame(st, st2, filCodigoTubo, reqCodigoTubo, tubCodigoTubo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, hemograma);
			}
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			return "";
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}


	@Override
	public void handShakeCharReceived(char c) {
		// Não faz nada		
	}

	@Override
	public void dataChanged() {
		//Realiza o trabalho de receber os dados do equipamento na thread de eventos
		Runnable run = new Runnable() {
		    @Override
		    public void run() {
				try {
					String message = getPortaCOM().removeInputString(getMsgEnd());

					if(!message.equals("")) {
						String retorno = parse(message);
						
						if(retorno != null && !retorno.equals("")) {
							if (retorno.startsWith("Erro")) {
								fireExcecaoEncontrada(retorno);
							}
							fireMensagemEnviada(retorno, 0, 10000);
						}
					}
				} catch(Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, EQUIP_TIMEOUT);
					try {
						Conexao.anulaSQL();
					} catch (SQLException e) {
						
					}
				}
		    }
		};
		SwingUtilities.invokeLater(run);
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
	}

	private boolean validaCheckSum(String message) {
		//O checksum não é validado
		return true;
	}
	
	public void encerrarTransmissao() throws Exception {
		Statement st = Conexao.getStatement();
		atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
		Conexao.fecharStatement(st);
		Conexao.arquivaSQL();
		
		fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
		
		if(acao.equals("N")) {
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
		}

		interromperTimer();
		limpaDadosRequisicao();
		fireAtualizarTabela(0);
		setIdle();
	}
	
	void limpaDadosRequisicao() {
		frame = req_codigo = mco_codigo = rec_codigo = pac_nome = pac_sexo = req_idade = req_data = req_hora = null;
	}
 }
