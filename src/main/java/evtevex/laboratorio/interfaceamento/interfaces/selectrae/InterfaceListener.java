package evtevex.laboratorio.interfaceamento.interfaces.selectrae;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

	protected static final int MAX_PATIENT_NAME_CHARS = 20;
	
    static final int TEMPO_PAUSA =  1000; //TEMPO OBRIGATORIO DE 1 SEGUNDO

    public static final char MSG_TYPE_SHORT_RESULT = 'R';
    public static final char MSG_TYPE_EXTENDED_RESULT = 'X';
    public static final char MSG_TYPE_BLANK_RESULT = 'B';
    public static final char MSG_TYPE_ECHO_REQUEST = 'E';
    public static final char MSG_TYPE_ECHO_ANSWER = 'e';
    public static final char MSG_TYPE_VERSION_REQUEST = 'V';
    public static final char MSG_TYPE_VERSION_ANSWER = 'v';
    public static final char MSG_TYPE_REAGENT_INSTALL = 'I';
    public static final char MSG_TYPE_REAGENT_REQUEST = 'I';
    public static final char MSG_TYPE_REAGENT_ANSWER = 'i';
    public static final char MSG_TYPE_SAMPLE_REQUEST = 'Q';
    public static final char MSG_TYPE_SAMPLE_ANSWER = 'q';
    public static final char MSG_TYPE_DELETE_REQUEST = 'D';
    public static final char MSG_TYPE_DELETE_ANSWER = 'd';
    public static final char MSG_TYPE_RESULT_REQUEST = 'R';
    public static final char MSG_TYPE_RESULT_ANSWER = 'r';
    public static final char MSG_TYPE_REAGENT_COUNTERS_REQUEST = 'N';
    public static final char MSG_TYPE_REAGENT_COUNTERS_ANSWER = 'n';

    public static final char PRIORIDADE_NORMAL = 'N';
    public static final char PRIORIDADE_STAT = 'E';
    public static final char PRIORIDADE_PEDIATRIC = 'P';

    public static final char RESULT_TYPE_NORMAL = 'N';
    public static final char RESULT_TYPE_STAT = 'E';
    public static final char RESULT_TYPE_PEDIATRIC = 'P';
    public static final char RESULT_TYPE_CONTROL = 'C';
    public static final char RESULT_TYPE_CALIBRATOR = 'S';
    public static final char RESULT_TYPE_BLANK = 'B';

    public static final String STATUS_SUCCESS = "0";
    public static final String STATUS_SUCCESS_READY = "0";
    public static final String STATUS_SUCCESS_LOADED = "1";
    public static final String STATUS_SAMPLE_MISMATCH = "1";
    public static final String STATUS_STILL_IN_BUFFER = "2";
    public static final String STATUS_WORKLIST_IS_FULL = "2";
    public static final String STATUS_TEST_UNAVAILABLE = "3";
    public static final String STATUS_SAMPLE_NOT_FOUND = "3";
    public static final String STATUS_MSG_LENGTH_ERROR = "7";
    public static final String STATUS_OVERRUN_ERROR = "8";
    public static final String STATUS_FRAMING_ERROR = "9";

    ArrayList<String> testes = new ArrayList<>();
    ArrayList<Integer> reagentes = new ArrayList<>();

    protected InfoExameRequisicao ultimoEnviado;
    InfoExameRequisicao ultimoAExcluir;
    protected String ultimoEnviadoAcao;
    protected String[] pacExames;
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    protected InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
	this(false);
    } // fim construtor

    public InterfaceListener(boolean requestReagente) {
	super();
	ultimoEnviado = new InfoExameRequisicao(null, null, null, null, null,
	       null, null, null, null, null);
	ultimoAExcluir = new InfoExameRequisicao(null, null, null, null, null,
		null, null, null, null, null);
	ultimoEnviadoAcao = null;

	try {
	    ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
	    configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
	    if (requestReagente) {
		requestReagentInstallation();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    } // fim construtor


    @Override
    public String getMsgEnd() {
	return String.valueOf('\u0003') + LINE;
    }

    @Override
    public String getMsgStart() {
	return String.valueOf('\u0002');
    }

    @Override
    public void fcTimedOut(EventObject e) throws Exception {
	if (isTX()) {
	    fireMensagemEnviada(
		    "Tempo esgotado ao enviar requisição ao equipamento", 1,
		    5000);
	}
	getPortaCOM().flush();
	getPortaCOM().clearInputString();
	setIdle();
    }

    private void enviaBloco(StringBuilder message) throws IOException {
	getPortaCOM().write(message.toString());
    }

    private StringBuilder montaBlocoPadrao(char tipoDoBloco) {
	StringBuilder message = new StringBuilder(getMsgStart());
	message.append("{");
	message.append(tipoDoBloco);
	message.append(";");
	message.append("}");
	message.append(String.valueOf('\u0003'));
	return message;
    }

    public void requestEcho() throws Exception {
	enviaBloco(montaBlocoPadrao(MSG_TYPE_ECHO_REQUEST));
    }

    public void requestSoftwareVersion() throws Exception {
	enviaBloco(montaBlocoPadrao(MSG_TYPE_VERSION_REQUEST));
    }

    public void requestReagentInstallation() throws Exception {
	enviaBloco(montaBlocoPadrao(MSG_TYPE_REAGENT_INSTALL));
    }


    public void requestReagentTestCounters() throws Exception {
	enviaBloco(montaBlocoPadrao(MSG_TYPE_REAGENT_COUNTERS_REQUEST));
    }

    // enviar requisicao
    @Override
    public String enviarRequisicao(String pacNome, String pacSexo, String pacIdade, String data, String hora, String rackposition, String prioridade,
				   String filCodigo, String intCodigo, String reqCodigo, String mcoCodigo,
				   String recCodigo, String exames, String acao) {

	Statement st = Conexao.getStatement();
	try {
	    pacExames = exames.trim().split(" ",0);

	    getPortaCOM().clearInputString();
	    String configTimeout = configuracao.getTempoTimeout();
	    int tempoTimeout = (Funcoes.textoVazio(configTimeout)) || (!Funcoes.isNumeric(configTimeout)) ? 6000 : ((Integer.parseInt(configTimeout) * 1000));
	    setTX(tempoTimeout);
	    if (acao.equals("C")) {
		requestSampleDeletion(filCodigo, reqCodigo, exames, mcoCodigo, recCodigo);
		return "Requisição de cancelamento/exclusão enviada ao equipamento";
	    } else if (acao.equals("R")) {
		requestSampleResult(filCodigo, reqCodigo, recCodigo);
		return "Requisição de resultado enviada ao equipamento";
	    }
	    
	    ExameMaterial[] alternativos = null;
	    filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
	    reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
	    StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
	    recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
	    codigo.append(recCodigo);
	    
	    String[] temp = exames.split(" ",0);
	    ExameMaterial[] exaLista = new ExameMaterial[temp.length];
	    int i = -1;
	    for (String t : temp) {
		i++;
		exaLista[i] = new ExameMaterial(t, new Integer(mcoCodigo));
	    }

	    // anexa o codigo do material ao codigo do exame
	    exaLista = ExamesUtil.anexarCodigoMaterial(temp, mcoCodigo);
		 
	    String reqData = data;
	    String reqHora = hora;

	    String shortName = StringUtil.removerAcentos(pacNome);

	    if (shortName.length() > MAX_PATIENT_NAME_CHARS) {
		shortName = shortName.substring(0, MAX_PATIENT_NAME_CHARS);
	    }

			Integer[] multiguias = verificaAgrupaMultiguias(filCodigo, reqCodigo);

			// obtem exames curva
			Map<String, BDExame> examesCurva = new HashMap<>();
			for (Integer multiguia : multiguias) {
				if (verificaExames()) {
					exaLista =
							getDesmExamesPai(
									filCodigo,
									intCodigo,
									multiguia.toString(),
									pacExames[0],
									mcoCodigo);

					if (validaListaExames(exaLista)) {
						exaLista = ExamesUtil.anexarCodigoMaterial(pacExames, mcoCodigo);
					}
					// obtem exames filho curva
					examesCurva =
							obtemExamesCurva(
									filCodigo,
									intCodigo,
									multiguia.toString(),
									mcoCodigo,
									recCodigo,
									reqCodigo,
									exaLista,
									examesCurva);
				}
			}
			// obtem exames normais e confirmatórios
 			if (existeExames()) {
				exaLista = ExamesUtil.anexarCodigoMaterial(pacExames, mcoCodigo);
				exaLista = ExamesUtil.desmembrarExames(st, filCodigo, intCodigo, exaLista);
				
				alternativos = ExamesUtil.getAlternativos(st, filCodigo, intCodigo, exaLista);
				ArrayList<ExameMaterial> temporario = new ArrayList<>();
				for (ExameMaterial e : alternativos) {
					if (!temporario.contains(e)) temporario.add(e);
				}
				alternativos = new ExameMaterial[temporario.size()];
				for (int j = 0; j < temporario.size(); j++) {
					alternativos[j] = temporario.get(j);
				}
			}
			
			if ((!Funcoes.textoVazio(configuracao.getSolicitarReagentesEnvio())) && (configuracao.getSolicitarReagentesEnvio().equalsIgnoreCase("1"))) {
			    requestReagentInstallation();
			    tempoTimeout = (Funcoes.textoVazio(configTimeout)) || (!Funcoes.isNumeric(configTimeout)) ? 2000 : ((Integer.parseInt(configTimeout) * 1000));
			    setRX(tempoTimeout);
				Thread.sleep(TEMPO_PAUSA);
			}
			
			if (testes != null && (testes.size() == 32)) { //O EQUIPAMENTO RETORNA 32 EXAMES
			    ArrayList<String> lista = new ArrayList<>();
				for (i = 0; i < 32; i++) {
					lista.add("0"); //ZERANDO A LISTA PARA GERAR A STRING DE EXAMES
				}
				HashSet<ExameMaterial> examesEnviados = new HashSet<>();
				HashSet<ExameMaterial> examesNaoEnviados = new HashSet<>();

				for (ExameMaterial exame : exaLista) {
					ExameMaterial[] exas = null;
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exame.getString(), mcoCodigo)) {
					exas = BDUtil.getExamesFilhos(filCodigo, intCodigo, exame.getString(), mcoCodigo);
				} else {
					exas = new ExameMaterial[] {new ExameMaterial(exame.getString(), Integer.parseInt(mcoCodigo))};
				}
				boolean todos = true;
				for (ExameMaterial exa : exas) {
					String exaAlternativo = BDUtil.getExmCodigoAlternativo(filCodigo, exa.getNomeExame(), mcoCodigo, intCodigo);
							//procura na lista se o exame está sendo requisitado
							if (exaAlternativo != null && testes.contains(exaAlternativo)) {
								int index = testes.indexOf(exaAlternativo);
								lista.set(index, "1");
								examesEnviados.add(exame);
							} else {
								todos = false;
								if ((Funcoes.textoVazio(configuracao.getIgnorarExameSemReagente())) || (configuracao.getIgnorarExameSemReagente().equalsIgnoreCase("0"))) {
									fireExcecaoEncontrada(reqCodigo + " - Exame " +
											  exa.getNomeExame() +
									" requisitado, mas seu código alternativo não está configurado no Evtevex");
				  return "Erro: exame pode não estar cadastrado no Evtevex";
			    }
			}
		    }
		    if (!todos) {
			for (ExameMaterial exa : exas) {
			    String exaAlternativo = BDUtil.getExmCodigoAlternativo(filCodigo, exa.getNomeExame(), mcoCodigo, intCodigo);
			    if (exaAlternativo != null && testes.contains(exaAlternativo)) {
								int index = testes.indexOf(exaAlternativo);
								lista.set(index, "0");
				    examesNaoEnviados.add(exa);
				    examesEnviados.remove(exame);
								} // if
						} // for
				    } // if
		}

				// se não possuir exames
		if (lista.indexOf("1") < 0) {
		    return "Erro: exame(s) não cadastrado(s)";
		}
		StringBuilder exaEnviados = new StringBuilder();
		for (ExameMaterial e : examesEnviados) {
		    exaEnviados.append(e.getNomeExame()).append(" ");
		}
		//estrutura que armazena o último código de requisição enviado ao equipamento
		ultimoEnviado = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, pacNome, pacIdade, pacSexo, reqData, reqHora, exaEnviados.toString().trim());
		ultimoEnviadoAcao = acao;

		if (!examesNaoEnviados.isEmpty() && 
				!Funcoes.textoVazio(configuracao.getIgnorarExameSemReagente()) &&
				 configuracao.getIgnorarExameSemReagente().equalsIgnoreCase("1")) {
		    equipamento.addLinhaErro(codigo.toString(), examesNaoEnviados.toString().trim());
		} // if
			    StringBuilder listaExames = new StringBuilder();
			    for (String exame : lista) {
				listaExames.append(exame);
			    }
		String codigoReq = codigo.toString();
			    // se tiver curvas 
			    if (validaExameCurva(examesCurva)) {
				// envia o paciente ao equipamento
				for (String key : examesCurva.keySet()) {
				   StringBuilder listaExamesCurva = new StringBuilder();
				    ArrayList<String> listaReagentes = new ArrayList<>();
								listaReagentes = retornaReagentesExame(testes, listaReagentes, i, filCodigo, examesCurva.get(key).getExame(), mcoCodigo, intCodigo);
								if (listaReagentes.indexOf("1") < 0 && (Funcoes.textoVazio(configuracao.getIgnorarExameSemReagente()) || 
										configuracao.getIgnorarExameSemReagente().equalsIgnoreCase("0"))) {
									fireExcecaoEncontrada(reqCodigo + " - Exame " +
											  examesCurva.get(key).getExame() +
									" requisitado, mas seu código alternativo não está configurado no Evtevex");
								return "Erro: exame pode não estar cadastrado no Evtevex";
							    }
								// se não possuir exames
								if (listaReagentes.indexOf("1") < 0) {
							    return "Erro: exame(s) não cadastrado(s)";
								}
				    for (String exame : listaReagentes) {
					listaExamesCurva.append(exame);
				    }
				    //envia mensagem ao equipamento
								enviaMessagemEquipamento(key, shortName, pacSexo, listaExamesCurva, filCodigo, reqCodigo);
				}
				if (existeExames()) {
								enviaMessagemEquipamento(codigoReq, shortName, pacSexo, listaExames, filCodigo, reqCodigo);
				}
			    } else {
								//envia mensagem ao equipamento
								enviaMessagemEquipamento(codigoReq, shortName, pacSexo, listaExames, filCodigo, reqCodigo);
			    }
		    //retorna a mensagem ao sistema
		  return "Enviando " + pacNome + " para o equipamento";    
	    } else { //SE A LISTA NAO ESTIVER COMPLETA, SOLICITA OS REAGENTES NOVAMENTE
			    requestReagentInstallation();
			    setRX(2000);
		}
			} catch (Exception ex) {
	    ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());

	} finally {
	    Conexao.fecharStatement(st);
	}
			return null;
	    }

    // retorna a lista de reagentes existentes para um exame
    private ArrayList<String> retornaReagentesExame(ArrayList<String> testes, ArrayList<String> listaReagentes, int i, String filCodigo, String exame, String mcoCodigo, String intCodigo) throws SQLException {
	 if (testes != null && (testes.size() == 32)) { //O EQUIPAMENTO RETORNA 32 EXAMES
	     for (i = 0; i < 32; i++) {
		 listaReagentes.add("0"); //ZERANDO A LISTA PARA GERAR A STRING DE REAGENTES
	     }
	 }
	 String exaAlternativo = BDUtil.getExmCodigoAlternativo(filCodigo, exame, mcoCodigo, intCodigo);
			//procura na lista se o exame está sendo requisitado
			if (exaAlternativo != null) {
				 if (testes != null && testes.contains(exaAlternativo)) {
			    listaReagentes.set(testes.indexOf(exaAlternativo), "1");
			}
		    }
	 return listaReagentes;
	    }

    private boolean existeExames() {
	return (pacExames != null) && (pacExames.length > 0);
    } // fim metodo existeExames

    private boolean validaExameCurva(Map<String, BDExame> examesCurva) {
	return !examesCurva.isEmpty();
    } // fim metodo validaExameCurva

    protected boolean validaListaExames(ExameMaterial[] exaLista) {
	return exaLista.length <= 0;
    } // fim metodo validaListaExames

    private boolean verificaExames() {
	return pacExames != null;
    } // fim metodo verificaExames

    private void enviaMessagemEquipamento(String codigo, 
										  String shortName,
										  String pacSexo, 
										  StringBuilder listaExames, 
										  String filCodigo, 
										  String reqCodigo) throws SQLException, IOException {

	StringBuilder message = new StringBuilder(getMsgStart());
	message.append("{");
	message.append(MSG_TYPE_SAMPLE_REQUEST);
	message.append(";");
	message.append(codigo);
	message.append(";");
	message.append(PRIORIDADE_NORMAL);
	message.append(";");
	message.append(shortName);
	message.append(";");
	message.append(""); 
	message.append(";");
	message.append(pacSexo);
	message.append(";");
	if (validaNomeMedico()) {
	    message.append(BDUtil.buscaMedicoRequisicao(filCodigo, reqCodigo));
	    message.append(";");
	}
			message.append(listaExames.toString());
	message.append(";");
	message.append("}");
	message.append(getMsgEnd());
	getPortaCOM().write(message.toString());
	  }

  private boolean validaNomeMedico() {
		return (!Funcoes.textoVazio(configuracao.getInformarNomeMedico())) &&
				configuracao.getInformarNomeMedico().equalsIgnoreCase("1");
    } // fim metodo validaNomeMedico

    protected Integer[] verificaAgrupaMultiguias(String filCodigo, String reqCodigo) throws SQLException {
		Integer[] multiguias = null;
		multiguias = RecepcaoUtil.verificaMultiGuias(filCodigo, reqCodigo, true);
		boolean agruparMultiguias = isAgruparMultiguias(filCodigo, multiguias);
		if (!agruparMultiguias) {
			multiguias = new Integer[1];
			multiguias[0] = Integer.parseInt(reqCodigo);
		}
		return multiguias;
    } // fim metodo verificaAgrupaMultiguias

    private boolean isAgruparMultiguias(String filCodigo, Integer[] multiguias) throws SQLException {
		Statement st = Conexao.getStatement();
		boolean agrupaMultiguias = DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filCodigo, multiguias);
		Conexao.fecharStatement(st);
		return ParametrosGerais.isAgruparGuiasInterface() || agrupaMultiguias;
    } // fim metodo isAgruparMultiguias


    //desmembra o exame, obtendo o código pai
		public static synchronized ExameMaterial[] getDesmExamesPai(String filCodigo, String intCodigo, String reqCodigo, String exaKodigo, String mcoKodigo) throws SQLException {
		    StringBuilder query = new StringBuilder();
		    query.append("select exa_codigo, mco_codigo from ");
		    query.append("interfaceexamerequisicaodesm where fil_codigo = ?");
		    query.append(" and int_codigo = ?");
		    query.append(" and req_codigo = ?");
		    query.append(" and exa_kodigo = ?");
		    query.append(" and mco_codigo = ?");
		    query.append(" order by exa_codigo desc");
		    PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
		    setParametroNumerico(ps, 1, filCodigo);
		    setParametroNumerico(ps, 2, intCodigo);
		    setParametroNumerico(ps, 3, reqCodigo);
		    ps.setString(4, exaKodigo);
		    setParametroNumerico(ps, 5, mcoKodigo);

		    ResultSet rs = ps.executeQuery();
		    int i = DBUtil.qtdeRegistros(rs);
		    ExameMaterial[] pais = new ExameMaterial[i];
		    while (rs != null && rs.next()) {
			i--;
			pais[i] = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
		    }
			ps.close();
		    return pais;
		} // fim metodo getDesmExamesPai

		private static void setParametroNumerico(PreparedStatement ps, int indice, String valor) throws SQLException {
		    if (valor == null) {
			ps.setNull(indice, Types.BIGINT);
		    } else {
			ps.setLong(indice, Long.parseLong(valor.trim()));
		    }
		}


    // obtem exames curva
		protected Map<String, BDExame> obtemExamesCurva(String filCodigo, 
														String intCodigo, 
														String reqCodigo, 
														String mcoCodigo, 
														String recCodigo, 
														String codigo, 
														ExameMaterial[] exaLista, 
														Map<String, BDExame> examesCurva) throws SQLException {
	// exames curva
	StringBuilder curva = new StringBuilder();
	for (ExameMaterial exa : exaLista) {
	    if (BDUtil.isExameCurva(filCodigo, intCodigo, exa.getNomeExame(), mcoCodigo)) {
		curva.append(exa).append(" ");
		BDExame[] filhos = BDUtil.getDesmExamesFilhos(filCodigo, intCodigo, reqCodigo, exa.getNomeExame(), mcoCodigo, recCodigo);
		for (BDExame bdExame : filhos) {
		    String tubo = BDUtil.getExameDesmembradoTubo(filCodigo, reqCodigo, bdExame.getRecipiente(), intCodigo, bdExame.getExame(), mcoCodigo);
		    if (validaTubo(tubo)) {
			String filialRequisicao = filCodigo + codigo;
			String etiqueta = String.format("%s%s", filialRequisicao, StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1));
			examesCurva.put(etiqueta, new BDExame(reqCodigo, bdExame.getExame(), mcoCodigo, tubo, null));
		    }
		}
	    }
	}
	// removendo os exames curva do paciente
	if (!Funcoes.textoVazio(curva.toString())) {
	    if (validaExameCurva(examesCurva)) {
		for (String ex : curva.toString().split(" ")) {
			int p = ArraysUtil.indice(pacExames, ex);
			pacExames = ArraysUtil.remover(pacExames, p);
		}
	    }
	}
	return examesCurva;
    } // fim metodo obtemExamesCurva


    private boolean validaTubo(String tubo) {
	return tubo != null;
    } // fim validaTubo


    public void requestSampleDeletion(String filCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String recCodigo) throws Exception {
	ultimoAExcluir = new InfoExameRequisicao(filCodigo, reqCodigo, mcoCodigo, recCodigo, null, null, null, null, null, exaCodigo);
	filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
	reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
	StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
	recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
	codigo.append(recCodigo);
	reqCodigo = new StringBuilder(filCodigo).append(reqCodigo).append(recCodigo).toString();
	
	StringBuilder message = new StringBuilder(getMsgStart());
	message.append("{");
	message.append(MSG_TYPE_DELETE_REQUEST);
	message.append(";");
	message.append(reqCodigo);
	message.append(";");
	message.append("}");
	message.append(String.valueOf('\u0003'));
	getPortaCOM().write(message.toString());
    }

    public void requestSampleResult(String filCodigo, String reqCodigo, String recCodigo) throws Exception {
		filCodigo = Funcoes.preencheZero(filCodigo, ParametrosGerais.getDigitosTuboFilial());
		reqCodigo = Funcoes.preencheZero(reqCodigo, ParametrosGerais.getDigitosTuboRequisicao());
		StringBuilder codigo = new StringBuilder(filCodigo).append(reqCodigo);
		recCodigo = Funcoes.preencheZero(recCodigo, ParametrosGerais.getDigitosTuboTubo());
		codigo.append(recCodigo);
		reqCodigo = new StringBuilder(filCodigo).append(reqCodigo).append(recCodigo).toString();

		StringBuilder message = new StringBuilder(getMsgStart());
		message.append("{");
		message.append(MSG_TYPE_RESULT_REQUEST);
		message.append(";");
		message.append(reqCodigo);
		message.append(";");

		message.append("}");
		message.append(String.valueOf('\u0003'));
		getPortaCOM().write(message.toString());
    }

	@Override
	public String parse(String message) {

		setRX(2000);
		String retorno = null;

		if (message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd())) {
			String conteudo = message.substring(2, message.lastIndexOf(";"));
			String[] temp = conteudo.split(";", -1);
			ArrayList<String> campos = new ArrayList<>();
			Collections.addAll(campos, temp);

			char tipo = campos.remove(0).charAt(0);

			switch (tipo) {
				case MSG_TYPE_ECHO_ANSWER:
					retorno = parseEchoAnswer(campos);
					break;
				case MSG_TYPE_VERSION_ANSWER:
					retorno = parseVersionAnswer(campos);
					break;
				case MSG_TYPE_SAMPLE_ANSWER:
					retorno = parseSampleAnswer(campos);
					break;
				case MSG_TYPE_REAGENT_INSTALL:
				case MSG_TYPE_REAGENT_ANSWER:
					retorno = parseReagentAnswer(campos);
					break;
				case MSG_TYPE_REAGENT_COUNTERS_ANSWER:
					retorno = parseReagentCountersAnswer(campos);
					break;
				case MSG_TYPE_DELETE_ANSWER:
					retorno = parseDeleteAnswer(campos);
					break;
				case MSG_TYPE_RESULT_ANSWER:
					retorno = parseResultAnswer(campos);
					break;
				case MSG_TYPE_SHORT_RESULT:
					retorno = parseShortResult(campos);
					break;
				case MSG_TYPE_EXTENDED_RESULT:
					retorno = parseExtendedResult(campos);
					break;
				case MSG_TYPE_BLANK_RESULT:
					retorno = parseBlankResult(campos);
					break;
				default:
					retorno = null;
					break;

					// fim switch
			}
			// fim if message iniciar com STX e finalizar com ETX
		}
		setPausa(TEMPO_PAUSA);
		return retorno;
	} // fim método que lida com as mensagens que chegam

	// tratar respostas
	protected String parseShortResult(ArrayList<String> campos) 
	{
		String retorno = null;
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String s = null;
		try 
		{
			campos.remove(0).trim(); // codigo da cb
			String tipoResult = campos.remove(0).trim(); // tipo do resultado
			switch (tipoResult.charAt(0)) 
			{
				case RESULT_TYPE_BLANK:
				case RESULT_TYPE_CONTROL:
				case RESULT_TYPE_CALIBRATOR:
					return null; // ignora

				default:
					String reqCodigo = campos.remove(0).trim();
					campos.remove(0).trim(); // data
					campos.remove(0).trim(); // nome
					campos.remove(0).trim(); // observacoes

					if (configuracao.getInformarNomeMedico().equalsIgnoreCase("1")) {
						campos.remove(0).trim(); // nome do medico
					}

					int numTestes;

					// qtd exames
					try {
						numTestes = Integer.parseInt(campos.remove(0).trim());

					} // fim try tentar qtdExames
					catch (Exception e) {
						fireExcecaoEncontrada("Não foi possível identificar a quantidade de exames na mensagem recebida do equipamento: " +
											  reqCodigo + "verifique as configurações");
						return null;
					} // fim catch

				// checa se codigo da requisicao é numérico
				try
				{
					Long.parseLong(reqCodigo);
				} // fim 1.try tentar converter reqCodigo
				catch (Exception ex) 
				{
					StringBuilder msg = new StringBuilder();
					msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
					msg.append(reqCodigo);
					fireExcecaoEncontrada(msg.toString());
					return null;
				} // fim 1.catch tentar converter reqCodigo
				
				// checa se reqCodigo of bad length
				if (reqCodigo.length() != ParametrosGerais.getDigitosTuboFilial() +
								 ParametrosGerais.getDigitosTuboRequisicao() +
				ParametrosGerais.getDigitosTuboTubo()) 
				{
					StringBuilder msg = new StringBuilder();
					msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
					msg.append(reqCodigo);
					fireExcecaoEncontrada(msg.toString());
					return null;
				}
				String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String recCodigo = reqCodigo.substring(
				   reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
				reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(),
								reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
				if (filCodigo.equals("00") || recCodigo.equals("00")) 
				{
					// filial ou tubo zerados
					return null;
				} // fim ifs

				while (numTestes > 0) 
				{
					String emiAlternativo = campos.remove(0).trim();// emi alternativo
					String ersResultado = campos.remove(0).trim();// resultado
					String flags = campos.remove(0).trim();// flags numericas
					campos.remove(0).trim(); // flags auxiliares
					parseFlagsExcecoes(reqCodigo, emiAlternativo, flags.trim());
					String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (intCodigo == null) 
					{
						fireExcecaoEncontrada("Interfaceamento do exame " +
											  emiAlternativo +
											  " não encontrado para requisição " +
											  filCodigo + " " + reqCodigo + " " +
						recCodigo);
						numTestes--;
						continue;
					}
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (exame == null) {
						fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo +" não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
					} else 
					{
						atualizarResultadoExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo,
							      ersResultado.replaceAll("\\.", ","));
					} // if
					numTestes--;
				} // loop interno while
				Conexao.arquivaSQL();
				fireAtualizarTabela();
			} // switch interno

		} // fim try
		 catch (SQLException ex) 
		 	{
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
				anularSQL();
				return "Erro ao realizar parse de dados recebidos do equipamento";
			} // fim catch
			catch (Exception ex) 
			{
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
				return "Erro ao realizar parse de dados recebidos do equipamento";
			}
		finally 
		{
			Conexao.fecharStatement(st, st2);
		}
		return s;
	} // fim metodo parseShortResult


	protected String parseExtendedResult(ArrayList<String> campos) 
	{
		String retorno = null;
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String s = null;
		try 
		{
			campos.remove(0).trim(); // codigo da cb
			String tipoResult = campos.remove(0).trim(); // tipo do resultado
			switch (tipoResult.charAt(0)) 
			{
				case RESULT_TYPE_BLANK:
				case RESULT_TYPE_CONTROL:
				case RESULT_TYPE_CALIBRATOR:				
					return null; 

				default:
					String reqCodigo = campos.remove(0).trim();// codigo da requisicao
					campos.remove(0).trim(); // data
					campos.remove(0).trim(); // nome
					campos.remove(0).trim(); // observacoes
					int numTestes = Integer.parseInt(campos.remove(0).trim()); // qtdExames

					// checa se reqCodigo is valid
					try 
					{
						Long.parseLong(reqCodigo);
					} // fim 1.try tentar converter reqCodigo
						catch (Exception ex) 
						{
							StringBuilder msg = new StringBuilder();
							msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
							msg.append(reqCodigo);
							fireExcecaoEncontrada(msg.toString());
							return msg.toString();
							} // fim 1.catch tentar converter reqCodigo
					
                    // checa se reqCodigo of bad length
                    if (reqCodigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() +
                        ParametrosGerais.getDigitosTuboTubo()) {
						StringBuilder msg = new StringBuilder();
                        msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                        msg.append(reqCodigo);
						fireExcecaoEncontrada(msg.toString());
                        return null;
                    } // fim 2.if checar qtd char

                    String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String recCodigo = reqCodigo
                            .substring(reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
                    reqCodigo = reqCodigo
                            .substring(ParametrosGerais.getDigitosTuboFilial(), reqCodigo.length() - ParametrosGerais.getDigitosTuboTubo());
					if (filCodigo.equals("00") || recCodigo.equals("00")) 
					{
						return null;
					} // fim ifs

					while (numTestes > 0) 
					{
						String emiAlternativo = campos.remove(0).trim().toUpperCase();// emi alternativo
						String ersResultado = campos.remove(0).trim();	// resultado
						String flags = campos.remove(0).trim(); // flags numericas
						campos.remove(0).trim(); // flags auxiliares
						campos.remove(0).trim(); // limite inferior
						campos.remove(0).trim(); // limite superior
						campos.remove(0).trim(); // datetime
						campos.remove(0).trim(); // desvio padrao
						for (int i = 0; i < 45 && !campos.isEmpty(); i++) {
							campos.remove(0);
						} // fim for
						while (!campos.isEmpty() && Funcoes.textoVazio(campos.get(0))) {
							campos.remove(0); // espaco branco
					} // fim while

						parseFlagsExcecoes(reqCodigo, emiAlternativo, flags.trim());
						String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);

						if (intCodigo == null) {
							fireExcecaoEncontrada(String.format("Código LIS do exame %s não encontrado no interfaceamento para requisição %s %s %s", emiAlternativo,
												  filCodigo, reqCodigo, recCodigo));
							numTestes--;
							continue;
					} // fim if
					ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
					if (exame == null) {
                            fireExcecaoEncontrada(
                                    "Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
					} // fim if
					else 
					{
						atualizarResultadoExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo,
							      ersResultado.replaceAll("\\.", ","));
										} // fim if

						numTestes--;
					} // fim while interno
					Conexao.arquivaSQL();
					fireAtualizarTabela();
				
			} // 1.switch 
		} // fim try
		catch (SQLException ex) 
		{
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			anularSQL();
			return "Erro ao realizar parse de dados recebidos do equipamento";
		} // fim catch
		catch (Exception ex) 
			{
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
				return "Erro ao realizar parse de dados recebidos do equipamento";
			} // fim catch
			finally {
				Conexao.fecharStatement(st, st2);
			} // fim try-catch-finally
			return s;
			} // fim metodo parseExtendedResult


			protected String parseBlankResult(ArrayList<String> campos) {
			
				return null;
			}



	protected String parseEchoAnswer(ArrayList<String> campos) {

	fireMensagemEnviada("Resposta de eco recebida com sucesso", 0, 10000);
	return null;
	} // fim metodo parseEchoAnswer

	protected String parseVersionAnswer(ArrayList<String> campos) {
	return null;
	} // fim metodo parseVersionAnswer

	protected String parseReagentAnswer(ArrayList<String> campos) {
	campos.remove(0).trim();// codigo tipo tubo
	String status = null;
	if (campos.get(0).length() == 1) {
		status = campos.remove(0).trim();// status code for reagent load
	} // fim if

	if ((status == null) || (status.equals("0"))) { // reagent install
	testes.clear();

	for (String t : campos) {
	    testes.add(t.trim());
	}

	return "Lista de testes/reagentes atualizada";
	} else if (status.equals("7")) { // error in requested data
	fireExcecaoEncontrada("Erro nos dados requisitados ao equipamento");
	} else if (status.equals("8")) { // error in data rate
	fireExcecaoEncontrada("Erro de dados sobrepostos (velocidade)");
	} else if (status.equals("9")) { // error in block format
	fireExcecaoEncontrada("Erro de paridade, bloco ou interrupção dos dados");
	} // fim if

	return null;
	} // fim metodo parseReagentAnswer

	protected String parseReagentCountersAnswer(ArrayList<String> campos) {
	return null;
	} // fim metodo parseReagentCountersAnswer

    protected String parseDeleteAnswer(ArrayList<String> campos) {
	return null;
	} // fim metodo parseDeleteAnswer

	private String parseSampleAnswer(ArrayList<String> campos) {
		Statement st = Conexao.getStatement();
		Map<String, BDExame> examesCurva = null;
		String recTuboPai = "";
		try {
			campos.remove(0).trim(); // codigo do tipo de tubo
			String status = campos.remove(0).trim(); // status code para requisicao
			String requisicao = campos.remove(0).trim(); // requisicao codigo
			
			String recCodigo = "";

			if ((requisicao.length() != ParametrosGerais.getDigitosTuboFilial() +
					ParametrosGerais.getDigitosTuboRequisicao() +
					ParametrosGerais.getDigitosTuboTubo())) 
					{
						fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", requisicao));
						return "Erro ao receber dados do equipamento";
					}
					
					recCodigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

				
					if (status != null && !status.equalsIgnoreCase(STATUS_SUCCESS)) 
					{
					StringBuilder excecao = ((ultimoEnviado != null) ? new StringBuilder(ultimoEnviado.getCodigo()).append("(").append(ultimoEnviado.getExames()).append(") - ") : new StringBuilder("Erro: "));

					if (status.equals(STATUS_MSG_LENGTH_ERROR)) 
					{ // error in requested data
						excecao.append("Erro nos dados requisitados ao equipamento");
					} else if (status.equals(STATUS_OVERRUN_ERROR)) 
					{ // error in data rate
						excecao.append("Erro de dados sobrepostos (velocidade)");
					} else if (status.equals(STATUS_FRAMING_ERROR)) 
					{ // error in block format
						excecao.append("Erro de paridade, bloco ou interrupção dos dados");
					} else 
					{
						if (status.equals(STATUS_SAMPLE_MISMATCH)) 
						{
							excecao.append("Erro: amostra já existe mas dados demográficos não conferem, ou amostra sendo usada pelo operador!");
						} else 
						{
							if (status.equals(STATUS_STILL_IN_BUFFER)) 
							{
								return "Worklist se encontra cheio no momento";
							} else 
							{
								if (status.equals(STATUS_TEST_UNAVAILABLE)) 
								{
									excecao.append("Erro: teste pedido não se encontra instalado no equipamento");
								} 
							} // if
						} // if
					} // if

					if (excecao.indexOf("Erro") < 0) 
					{
						return null; // no error
					}

					fireExcecaoEncontrada(excecao.toString());
					return excecao.toString();
				   }
					
					// obtendo tubo pai
								if (ultimoEnviado == null) {
										return "Erro ao receber resposta do equipamento";	
								}	
					// desmembra exames    
								String[] exames = ultimoEnviado.getExames().split(" ",0);
						recTuboPai = ultimoEnviado.getRecipiente();
						pacExames = exames;
								    String[] temp = exames;
									ExameMaterial[] exa_lista = new ExameMaterial[temp.length];
								    int i = -1;
								    for (String t : temp) {
								      i++;
								      exa_lista[i] = new ExameMaterial(t, new Integer(ultimoEnviado.getMaterial()));
								    }

					Integer[] multiguias = verificaAgrupaMultiguias(ultimoEnviado.getFilial(), ultimoEnviado.getCodigo());

					// obtem exames curva
					examesCurva = new HashMap<>();
					
					// recuperando int_codigo alternativo
					String intCodigo = getIntCodigo(ultimoEnviado.getFilial(), ultimoEnviado.getCodigo(),ultimoEnviado.getRecipiente(), exames[0]);

					for (Integer multiguia : multiguias) {
						if (exames != null) {
							exa_lista = getDesmExamesPai(ultimoEnviado.getFilial(), intCodigo, multiguia.toString(), exames[0], ultimoEnviado.getMaterial());

							if (validaListaExames(exa_lista)) {
								exa_lista = ExamesUtil.anexarCodigoMaterial(exames, ultimoEnviado.getMaterial());
							}
							// codigo
							StringBuilder codigo = new StringBuilder(ultimoEnviado.getFilial()).append(ultimoEnviado.getCodigo());
							examesCurva = obtemExamesCurva(
									ultimoEnviado.getFilial(),
										intCodigo,
										multiguia.toString(),
									ultimoEnviado.getMaterial(),
									ultimoEnviado.getRecipiente(),
									codigo.toString(),
									exa_lista,
									examesCurva);
						}
					} 
		
					for (String exame : exames) {
						String filCodigo = ultimoEnviado.getFilial();
						String reqCodigo = ultimoEnviado.getCodigo();
						String mcoCodigo = ultimoEnviado.getMaterial();
						String codRequisicao = ultimoEnviado.getRecipiente();
						
						// se for vazio, recupera novamente
						if (Funcoes.textoVazio(intCodigo)) {
							intCodigo = getIntCodigo(filCodigo, reqCodigo, codRequisicao, exame, mcoCodigo);
						}

						// carregando exames curva
						if (!examesCurva.isEmpty()) {
							for (String key : examesCurva.keySet()) {
								BDExame bdExame = examesCurva.get(key);
								if (!Funcoes.textoVazio(bdExame.getExame()) && !Funcoes.textoVazio(bdExame.getMaterial())) {
									int situacao = BDUtil.getDesmSituacao(filCodigo,
																		  intCodigo,
																		  reqCodigo,
																		  exame,
																		  mcoCodigo,
																		  recTuboPai,
																		  bdExame.getExame(),
																		  bdExame.getMaterial());
									if (Funcoes.preencheZero(bdExame.getRecipiente(), ParametrosGerais.getDigitosTuboTubo()).equals(recCodigo)) {
										BDUtil.setExmSituacaoFilho(st,
																   filCodigo,
																   intCodigo,
																   reqCodigo,
																   exame,
																   mcoCodigo,
																   bdExame.getExame(),
																   bdExame.getMaterial(),
																   recTuboPai,
																   situacao < 2 ? 1 : 3);
									}
									int atual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, codRequisicao);
									atualizarSituacaoExame(st,
														   filCodigo,
														   reqCodigo,
														   recCodigo,
														   bdExame.getExame(),
														   bdExame.getMaterial(),
														   intCodigo,
														   null,
														   atual < 2 ? 1 : 3);
									if (situacao > 2) fireAtualizarTabela(2);
								}
								int situacao = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, codRequisicao);
								if (BDUtil.isGrupoInteiroPendente(filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recTuboPai)) {
									atualizarSituacaoExame(st,
														   filCodigo,
														   reqCodigo,
														   recTuboPai,
														   exame,
														   mcoCodigo,
														   intCodigo,
														   null,
														   situacao < 2 ? 1 : 3,
														   true);
									if (situacao > 2) fireAtualizarTabela(2);
								}
							}
						} else {
							//salva exame pai
							int atual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, codRequisicao);
							atualizarSituacaoExame(st, filCodigo, reqCodigo, codRequisicao, exame, mcoCodigo, intCodigo,
												   null,
												   atual < 2 ? 1 : 3);

							if (atual > 2) fireAtualizarTabela(2);
						}
						if (BDUtil.isGrupoInteiroPendente(filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, recTuboPai)) {
							int atual = getExameSituacao(st, filCodigo, intCodigo, reqCodigo, exame, mcoCodigo, codRequisicao);
							atualizarSituacaoExame(st, filCodigo, reqCodigo, codRequisicao, exame, mcoCodigo, intCodigo,
												   null,
												   atual < 2 ? 1 : 3);
							if (atual > 2) fireAtualizarTabela(2);
						}
						if (reqCodigo.equals(ultimoEnviado.getCodigo()) && ultimoEnviadoAcao.equals("N")) {
							firePacienteEnviado(ultimoEnviado.getCodigo(), ultimoEnviado.getNome(), ultimoEnviado.getSexo(),
												ultimoEnviado.getIdade(), ultimoEnviado.getData(), ultimoEnviado.getHora(),
												ultimoEnviado.getExames());
						} // if
					}
					Conexao.arquivaSQL();
					fireAtualizarTabela(0);
					return "Exame enviado com sucesso para " + ultimoEnviado.getNome();

		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			anularSQL();
			return "Erro ao analisar resposta de exame requisitado";
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

			return "Erro ao analisar resposta de exame requisitado";
		} finally {
			Conexao.fecharStatement(st);
		}
	} // fim metodo parseSampleAnswer


	protected String parseResultAnswer(ArrayList<String> campos) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			String retorno = null;

			campos.remove(0).trim(); // codigo do tipo de tubo
			String status = campos.remove(0).trim(); // status code para requisicao
			String reqCodigo = campos.remove(0).trim(); // requisicao codigo
			
			
			// checar se reqCodigo é válido
			try 
			{
				Long.parseLong(reqCodigo);
			} // fim 1.try tentar converter
				catch (Exception ex) 
				{
					StringBuilder msg = new StringBuilder();
					msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
					msg.append(reqCodigo);
					fireExcecaoEncontrada(msg.toString());
					return msg.toString();
			} // fim 1.catch tentar converter

			// checar se reqCodigo of bad length
			if (reqCodigo.length() != ParametrosGerais.getDigitosTuboFilial() +
							 ParametrosGerais.getDigitosTuboRequisicao() +
			ParametrosGerais.getDigitosTuboTubo()) 
			{
				StringBuilder msg = new StringBuilder();
				msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
				msg.append(reqCodigo);
				fireExcecaoEncontrada(msg.toString());
				return null;
			}

			String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String codRequisicao =
			  reqCodigo.substring(reqCodigo.length() -
			   ParametrosGerais.getDigitosTuboTubo());
			reqCodigo =
			  reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial(),
					  reqCodigo.length() -
					  ParametrosGerais.getDigitosTuboTubo());

			if (filCodigo.equals("00") || codRequisicao.equals("00")) 
			{
			// filial ou tubo zerados
			return null;
			}
			if ((status == null) || (status.equals(STATUS_SUCCESS)) ||
					(status.equals(STATUS_SUCCESS_LOADED))) 
					{ // success
						// no system error, check for status code flags
					}
					else { // buffer error
									StringBuilder excecao = new StringBuilder(reqCodigo).append(" - ");

									if (status.equals(STATUS_STILL_IN_BUFFER)) 
									{ // still in buffer
										excecao.append("Erro: amostra ainda se encontra na fila de espera");
									} 
									else {
										if (status.equals(STATUS_SAMPLE_NOT_FOUND)) 
										{ // sample not found
											excecao.append("Erro: amostra não encontrada");
										} 
										else 
										{
											if (status.equals(STATUS_MSG_LENGTH_ERROR)) 
											{ // error in requested data
												excecao.append("Erro nos dados requisitados ao equipamento");
											} 
											else 
											{
												if (status.equals(STATUS_OVERRUN_ERROR)) 
												{ // error in data rate
													excecao.append("Erro de dados sobrepostos (velocidade)");
												} 
												else 
												{
													if (status.equals(STATUS_FRAMING_ERROR)) 
													{ // error in block format
														excecao.append("Erro de paridade, bloco ou interrupção dos dados");
													} // fim ifs
												} // fim ifs
											} // fim ifs
										} // fim ifs
									} // fim if

									// case error found
									if (!excecao.equals(new StringBuilder(reqCodigo).append(" - "))) 
									{
										fireExcecaoEncontrada(excecao.toString());
									}
									return excecao.toString();
								} // fim if else
					
				campos.remove(0).trim();
				String pacNome = campos.remove(0).trim(); // nome do paciente
				campos.remove(0).trim();// observacoes valor
				campos.remove(0).trim();// sexo
				int numTestes = Integer.parseInt(campos.remove(0).trim());// # testes
				// for each test
				while (numTestes > 0) {
					String emiAlternativo = campos.remove(0).trim().toUpperCase();// emi alternativo
					String ersResultado = campos.remove(0).trim();// resultado
					String flags = campos.remove(0).trim();// flag resultado
					campos.remove(0).trim();// flag auxuliar
					parseFlagsExcecoes(reqCodigo, emiAlternativo, flags.trim());
					String intCodigo =
			    getIntCodigo(filCodigo, reqCodigo, codRequisicao,
					 emiAlternativo);
					ExameMaterial exame =
			    getReqExameLIS(filCodigo, intCodigo, reqCodigo,
								      codRequisicao, emiAlternativo);
					if (exame == null) {
					fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo +
							      " não encontrado para requisição " +
							      filCodigo + " " + reqCodigo + " " +
							      codRequisicao);
					} // fim if e else
					else if (!ersResultado.equals("-------")) 
					{
					atualizarResultadoExame(st, st2, filCodigo, reqCodigo, codRequisicao, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo,
								      ersResultado.replaceAll("\\.", ","));
					} // fim if e else
					else 
					{
					retorno =
							  "O exame " + exame + " para " + pacNome +
							  " ainda não possui resultado";
					} // fim if e else

					numTestes--;
				 } // fim while
				
				Conexao.arquivaSQL();
				fireAtualizarTabela();
					return retorno;
				} // try
				catch (SQLException ex) 
				{
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					anularSQL();
					return "Erro ao realizar parse de resultado recebido";
				} // fim try
				catch (Exception ex) 
				{
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					return "Erro ao realizar parse de resultado de recebido";
				} // fim exception
				finally 
				{
					Conexao.fecharStatement(st, st2);
				} // fim finally
	}

	protected void parseFlagsExcecoes(String reqCodigo, String exaCodigo, String flags) 
	{
		StringBuilder prefixo =
			new StringBuilder(reqCodigo).append("(").append(exaCodigo).append(") - ");
			final char[] array = flags.trim().toCharArray();

    	for (final char c : array) {

       String flag = null; // construir lista de flags a serem exibidas
       switch (c) {

        case 'A': // viol. do limite calibracao
            flag = "Violação do limite de calibração";// mensagem explicativa
            break;

        case 'O': // acima do intervalo de referencia
            flag = "Valor/eletrodo ISE acima do esperado";// mensagem
            break;

        case 'E': // resultado proximo limite flag
            flag = "Resultado próximo ao valor-limite";// mensagem
            break;

        case '*': // erro alinear
            flag = "Erro alinear";// mensagem
            break;

        case 'D': // desvio de absorcao
            flag = "Erro de desvio de absorção de reagente";// mensagem
            break;

        case 'I': // erro unidade ISE
            flag = "Erro da unidade ISE";// mensagem
            break;

        case 'X': // erro de limite de concentracao
            flag = "Erro de limite de concentração";// mensagem
           break;

        case 'N': // viol. do limite de referencia
            flag = "Violação do limite de referência";// mensagem
            break;

        case 'u': // abaixo do intervalo de referencia // contador/eletrodo ise
            flag = "Referência de contador/elotrodo ISE abaixo do esperado";// mensagem
            break;

        case '#': // amostra insuficiente
            flag = "Amostra insuficiente";// mensagem
            break;

        case 'C': // viol. do limite de controle
            flag = "Violação do limite de controle";// mensagem
            break;

        case 'G': // erro de hardware
            flag = "Erro de hardware";// mensagem
            break;

        case 'W': // viol. westgard
            flag = "Violação de Westgard";// mensagem
            break;

        case 'R': // reagente insuficiente
            flag = "Reagente insuficiente";// mensagem
            break;

        case 'M': // viol. limite de absorcao
            flag = "Violação do limite de absorção";// mensagem
            break;

        case 'o': // acima do intervalo de referencia // contador/eletrodo
		// ise
            flag = "Referência de contador/elotrodo ISE acima do esperado";// mensagem
            break;

        case 'T': // erro de cubeta/ise temperatura
            flag = "Erro de temperatura de cubeta/ISE";// mensagem
            break;

        case 'L': // lampada/eletrodo erro
            flag = "Erro de lâmpada/eletrodo ISE não calibrado";// mensagem
            break;

        case 'a': // viol. limite absorcao de reagente
            flag = "Violação do limite de absorção do reagente";// mensagem
            break;

        case 'U': // abaixo do intervalo de referencia
            flag = "Valor/eletrodo ISE abaixo do esperado";// mensagem
            break;

        case 'P': // erro prozone
            flag = "Erro de prozone";// mensagem
            break;

        case 'r':// rerun
            flag = "Repetição";
            break;

        }// fim do switch

        if (flag != null) { // alguma flag foi achada
			fireExcecaoEncontrada(prefixo.toString().concat(flag));// exibe excecao
       	} // fim if
    	} // fim loop foreach
	} // fim metodo parseFlagsExcecoes

	@Override
	public void dataChanged() {
		Runnable run = new Runnable() {

			public void run() {
				try {
					String message = getPortaCOM().getInputString();
					// if message is empty or does not have an end block, only resets RX
					if (!message.equals("") && message.indexOf(getMsgEnd()) >= 0) 
					{

						message = getPortaCOM().removeInputString(getMsgEnd());
						// a mensagem e processada pela thread de recebimento
						addListaRecebimento(message);
						restartThreadRecebimento();
					} // fim message != ""
					setRX(500);
				} // fim try
				 catch (Exception ex) {
					ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
					fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
					anularSQL();
				}
				} // fim metodo run interno
		}; // fim runnable
		SwingUtilities.invokeLater(run);
    } // fim metodo dataChanged

    private void anularSQL() {
	    try {
		Conexao.anulaSQL();
	    } catch (SQLException e) {
	    }

    }

	public void handShakeCharReceived(char c) {

	}

	/**
	 * Add message received into queue and restart processing queue
	 * @param message
	 */
    private void addListaRecebimento(String message) {
		threadRecebimento.addListaRecebimento(message);
		restartThreadRecebimento();
	} // fim metodo addListaRecebimento

	/**
	 * Method which controls the execution of processing thread designed for reading messages from instruments
	 */
	private void restartThreadRecebimento() {
		if (threadRecebimento == null || threadRecebimento.isInterrupted() || (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) 
		{
			if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) ) 
			{
				List<String> lista = threadRecebimento.getListaRecebimento();
				// create a new thread
				threadRecebimento = new ThreadRecebimento();
				// add all messages not processed into new thread
				threadRecebimento.addListaRecebimentos(lista);
			}
			if (threadRecebimento != null) {
			// start thread
			threadRecebimento.start();
		}
		}
	} // fim metodo restartThreadRecebimento

	@Override
	public void teste() {
	StringBuilder tmp = new StringBuilder();
	String requisicao = JOptionPane.showInputDialog("Informe o tubo: ");
	int op =
			JOptionPane.showOptionDialog(null,
				"Opção",
				"Tipo teste",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				new String[]{"Enviar Reagente",
						 "Enviar Confirmacao",
						 "Resultado",
						 "query"},
				null);
	if (op == 0) // enviar reagente
	{
		tmp.delete(0, tmp.length());
		tmp.append("[STX]");
		tmp.append("{i;");
		tmp.append("JALIS[SP];0;AUR[SP];ALB[SP];TGP[SP];TGO[SP];AMI[SP];BILD;BILT;COL[SP];HDL[SP];CREA[SP];FER[SP];FAL[SP];GGT[SP];GLI[SP];MAG[SP];PT[SP]");
		tmp.append("[SP];TRIG;URE[SP];CA[SP][SP];CK[SP][SP];CKMB;PCR[SP];LDH[SP];LIP[SP];[SP][SP][SP][SP];[SP][SP][SP][SP];[SP][SP]");
		tmp.append("[SP][SP];[SP][SP][SP][SP];[SP][SP][SP][SP];[SP][SP][SP][SP];[SP][SP][SP][SP];[SP][SP][SP][SP];");
		tmp.append("}[ETX][LINE]");
	}else
	if (op == 1) // enviar confirmacao
	{
		tmp.delete(0, tmp.length());
		tmp.append("[STX]{q;");
		tmp.append("JALIS[SP];0;");
		tmp.append(requisicao);
		tmp.append(";N;teste[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP];[SP][SP][SP][SP][SP][SP][SP]");
		tmp.append("[SP][SP][SP][SP];F;00001000000000000000000000000000;");
		tmp.append("}[ETX][LINE]");
	}else
	if (op == 2) // resultado
	{
		tmp.delete(0, tmp.length());
		tmp.append("[STX]{R;");
		tmp.append("JALIS[SP];N;");
		tmp.append(requisicao);
		tmp.append(";teste[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP];[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]");
		tmp.append("[SP];F;[SP]1;AUR;0,94[SP][SP][SP];[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]");
		tmp.append("[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP];mg/dl[SP];");
		tmp.append("}[ETX][LINE]");
	}else
	if (op == 3) // query
	{
		tmp.delete(0, tmp.length());
		tmp.append("[STX]{q;");
		tmp.append("JALIS[SP];0;").append(requisicao).append("[SP][SP];N;FULANO[SP]DE[SP]TAL;[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP];F;10010000100000000000000000000000;");
		tmp.append("}[ETX][LINE]");
	} // fim ifs

	parse(equipamento.arruma(tmp.toString()));
	} // fim metodo teste

	class ThreadRecebimento extends Thread {

		private List<String> listaRecebimento;
		private boolean encerrada = false;

		{
			listaRecebimento = new ArrayList<>();
		} // fim inicializacao

		public synchronized List<String> getListaRecebimento() {
			return listaRecebimento;
		}

		public synchronized void addListaRecebimento(String message) {
			listaRecebimento.add(message);
		}

		public synchronized void addListaRecebimentos(List<String> messages) {
			listaRecebimento.addAll(messages);
		}

		private synchronized boolean isEncerrada() {
			return encerrada;
		}

		private synchronized String proximaMensagem() {
			if (listaRecebimento.isEmpty()) {
				encerrada = true;
				return null;
			}
			return listaRecebimento.remove(0);
		}

	@Override
	public void run() {
		try { // thread must process all messages received
			String message;
			while ((message = proximaMensagem()) != null) {
				String resultado = parse(message);
				if (resultado != null) 
				{
				// show result from parsing message
					fireMensagemEnviada(resultado, 0, 10000);
				} // if
				sleep(450);
			} // while
			      } // fim try
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} // fim catch
		} // fim metodo run

	} // fim classe interna ThreadRecebimento
} // end class
