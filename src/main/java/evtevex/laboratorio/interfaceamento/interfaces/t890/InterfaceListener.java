package evtevex.laboratorio.interfaceamento.interfaces.t890;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener {  
    private String fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_exames, pac_sexo, req_idade, req_data, req_hora, acao, frame, rackposition;
    private static Map<String, String> camposExameByTestId;

    static {
		camposExameByTestId = new HashMap<String, String>();
		InterfaceListener.camposExameByTestId.put("WBC", "leucocitos");
		InterfaceListener.camposExameByTestId.put("RBC", "hemacias");
		InterfaceListener.camposExameByTestId.put("HGB", "hgb");
		InterfaceListener.camposExameByTestId.put("HCT", "hct");
		InterfaceListener.camposExameByTestId.put("MCV", "vcm");
		InterfaceListener.camposExameByTestId.put("MCH", "hcm");
		InterfaceListener.camposExameByTestId.put("MCHC", "chcm");
		InterfaceListener.camposExameByTestId.put("PLT", "plaquetas");
        InterfaceListener.camposExameByTestId.put("LY %", "linfocitos_tipicos_percentual");
        InterfaceListener.camposExameByTestId.put("LY #", "linfocitos_tipicos_contagem");
	}
    public static final int EQUIP_TIMEOUT = 5000;
    public static final String CODIGO_ALTERNATIVO = "t890";
    private String int_codigo = "";
    
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String req_data,
			String req_hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
		rackposition = Funcoes.preencheZero(rackposition.trim(), 3);
		this.fil_codigo = fil_codigo;
		this.req_codigo = req_codigo;
		this.pac_nome = pac_nome;
		this.pac_sexo = pac_sexo;
		this.req_idade = pac_idade;
		this.req_data = req_data;
		this.req_hora = req_hora;
		this.rackposition = rackposition;
		this.mco_codigo = mco_codigo;
		this.rec_codigo = rec_codigo;
		this.pac_exames = exames; 
		this.int_codigo = int_codigo;
		this.acao = acao;
		
		try {
            Statement st = Conexao.getStatement();
            
            int exSituacao = 0;
            String exame = exames.split(" ")[0];
            if(exame != null && !exame.isEmpty()) {
            	exSituacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame, mco_codigo, rec_codigo);
            }
            int sit = 0;
            if(acao.equals("N")) {
            	sit = 1;
            } else if (exSituacao == 1) { // Exame já na situação 1: mantém a situação
            	sit = 1;
            } else {
            	sit = 3;
            }
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, sit, rackposition );
            Conexao.fecharStatement(st);
            
            Conexao.arquivaSQL();
            
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            
            if(acao.equals("N")) {
				this.firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
			}
            
            interromperTimer();
        	
        	limpaDadosRequisicao();
        	
            fireAtualizarTabela();
            
            setIdle();
            
            return "Enviando requisição de " + pac_nome;
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		
	}
	
	public InterfaceListener() {
    }

	@Override
	public String getMsgStart() {
		return String.valueOf('\u0002');
	}

	@Override
	public String getMsgEnd() {
		return String.valueOf('\u0003');
	}

	@Override
	public synchronized String parse(String message) {
		String retorno = null;
		String checksum = null;
		if(!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
			return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
		}
		
		if(message.startsWith(getMsgStart())) {
			message = message.replaceFirst(getMsgStart(), "");
		}
		
		if(message.endsWith(getMsgEnd())) {
			message = message.replaceFirst(getMsgEnd(), "");
		}
	    
		String[] linhas = message.split(LINE);
		if(linhas == null || linhas.length <= 0) {
			return "Erro ao realizar parse dos dados recebidos";
		}
		for(int i=0; i < linhas.length; i++){
			linhas[i] = linhas[i].replace("\n", "");
		}
		
		try {
			retorno = parseResults(linhas);
			
			if(retorno == null) {
				return "";
			} else if(retorno.startsWith("Erro")) {
				return retorno;
			}
			
		    Conexao.arquivaSQL();
		    
	        RefreshTimer.waitAndRefresh(this, 2000);
	        
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n"
					+ ex.getMessage(), ex.getStackTrace());
			
	        try {
				Conexao.anulaSQL();
	            return "Erro ao inserir resultados recebidos ao banco de dados";
			} catch (SQLException e) {
	            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
	            return "Erro ao anular os dados recebidos";
			}
		}
		return retorno; 
	}
	
	// A linha "TEST" traz a posição do rack nas colunas 7 a 10; as 10 linhas seguintes trazem
	// o código do teste (colunas 0 a 5) e o valor (colunas 7 a 14).
	private String parseResults(String[] linhas) throws SQLException {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			String contador = "";
			int indexCampos = 0;
			for (int i = 0; i < linhas.length; i++) { 
				if(linhas[i].startsWith("TEST")) {
					indexCampos = i+1;
					contador = linhas[i].substring(7, 10).trim();
				    break;
				}
			}
			if(Funcoes.textoVazio(contador) || !Funcoes.isNumeric(contador)) {
				fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
				return null;
			}
			
			ArrayList<String> requisicaoTuboRack = BDUtil.getRequisicaoTuboRack(fil_codigo, int_codigo, String.valueOf(1), contador);
            if(requisicaoTuboRack == null || requisicaoTuboRack.size() != 2) {
                requisicaoTuboRack = BDUtil.getRequisicaoTuboRack(fil_codigo, int_codigo, String.valueOf(3), contador);
            }
            
            if(requisicaoTuboRack != null && requisicaoTuboRack.size() == 2) {
                req_codigo = requisicaoTuboRack.get(0);  
                rec_codigo = requisicaoTuboRack.get(1);
            } else {
            	fireExcecaoEncontrada("Tubo não localizado para os dados recebidos");
				return null;
            }
            
            Map<String, Object> campos = new HashMap<String, Object>();
            campos.put("rack_position", contador);
            //sessão dos valores dos resultados
            
            for(int i = indexCampos; i < indexCampos + 10; i++) {
            	 String linha = linhas[i];
            	 String cod = camposExameByTestId.get(linha.substring(0, 5).trim());
            	 String valor = linha.substring(7, 14).trim().replace('.', ',');
            	 campos.put(cod, valor);
            }
            
            List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
            for(BDExame e : exames) {
            	atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, campos);
            }

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
			Conexao.anulaSQL();
			return "Erro ao inserir resultados recebidos ao banco de dados";
		} finally{
			Conexao.fecharStatement(st, st2);
		}
		return "";
	}

	@Override
	public void dataChanged() {
        try {
        	String message = this.getPortaCOM().removeInputString(getMsgEnd());
        	if(message.isEmpty()) return;
        	String retorno = parse(message);
        	if(retorno != null && !retorno.equals("")) {
				if(retorno.startsWith("Erro")) {
					fireExcecaoEncontrada(retorno);
				}  
				fireMensagemEnviada(retorno, 0, 10000);
        	}
        	
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());   
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, EQUIP_TIMEOUT);
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex1) {
            }
        }
	}

	@Override
	public void handShakeCharReceived(char c) {
		
	}
	
	void limpaDadosRequisicao() {
		frame = null;
		req_codigo = null;
		mco_codigo = null;
        rec_codigo = null;
        pac_nome = null;
        pac_sexo = null;
        req_idade = null;
        req_data = null;
        req_hora = null;
        rackposition = null;
    }
}
