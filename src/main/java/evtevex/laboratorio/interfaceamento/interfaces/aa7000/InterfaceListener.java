/*
 * Imports results from tab-delimited text files that the user picks and writes each value into the
 * matching exam record through inherited database helpers. buscarResultados reads each chosen file
 * and hands its text to parse. parse learns result columns from a header line and sends each valid
 * row value to parseResult. parseResult splits the sample ID into its codes and stores the value.
 * enviarRequisicao sends nothing to the device; it only marks each requested exam with situation
 * 1.
 */
package evtevex.laboratorio.interfaceamento.interfaces.aa7000;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

public class InterfaceListener extends InterfaceArquivoListener {

	private String DIRETORIO_IMPORTACAO="";

	private static final String DELIMITADOR="\t";
	private static final int ACTION = 0;
	private static final int SAMPLE_ID = 0;
	private static final String HEADER = "Summary Report";
	private static final String HEADER_FIELDS = "Sample ID";
	
	public InterfaceListener(){
		ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
		// The first configured equipment's import directory is only the chooser's starting folder.
		DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
	}
	
	public void buscarResultados(Date inicio, Date termino) {
		try {
			JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação", DIRETORIO_IMPORTACAO);
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setMultiSelectionEnabled(true);	
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Resultado do Shimadzu AA-7000 (*.txt)","txt"));		
			//Abre a caixa de dialogo
			if (chooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION){		
				// Files are parsed in selection order; an exception from any file shows one error
				// dialog and skips the remaining files.
				for (File file : chooser.getSelectedFiles()){
					String buf = StringUtil.lerArquivoTexto(file.getPath());
			        parse(buf);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null,ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());    
		}
	}

	@Override
	public String parse(String message) {		
		String[] lines = message.split(LINE);
		String alternativo = null; 
		String sampleId = null; 
		String resultado = null;
	    // The column map lives for the whole message, so a later header adds or overwrites keys
	    // but never removes earlier ones, and rows before any header map nothing.
	    Map<String,Integer> listPosResultados = new HashMap<String,Integer>();
		for (String line : lines) {
			if (!line.equalsIgnoreCase(HEADER)){
				if (line.startsWith(HEADER_FIELDS)){
					String[] fields = line.split(DELIMITADOR);
					int posResultado = -1;
					for (String field : fields) {
						posResultado++;
						// Each colon field names a result column, keyed by the text before the
						// first colon: "Cu:Conc" maps Cu to its index, while "Cu:Unit" is skipped;
						// a repeated key keeps the last column.
						if (field.contains(":") && !field.endsWith("Unit")){
							alternativo = field.substring(0,field.indexOf(":"));
							listPosResultados.put(alternativo, posResultado);
						}
					}
				} else {
					String[] fields = line.split(DELIMITADOR);
					if (fields.length > 1){
						// Rows whose first field fails Funcoes.isNumeric, such as blanks or
						// labels, are skipped.
						if (!Funcoes.isNumeric(fields[SAMPLE_ID])){
							continue;
						}
						// HashMap order is unspecified, so the analytes of one row are stored in
						// no fixed order.
						for (String key : listPosResultados.keySet()) {
							// A row too short to reach a key's column is skipped for that key
							// only.
							if (fields.length-1 >= listPosResultados.get(key)){
								sampleId = fields[SAMPLE_ID]; 
								alternativo = key;
								resultado = fields[listPosResultados.get(key)];
								try {
									// The ID length must equal the three configured digit counts
									// combined; with 2, 6 and 2 only ten-digit IDs are stored, and
									// others raise an exception event.
									if (Funcoes.isNumeric(sampleId) && sampleId.length()==ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo()){
										parseResult(sampleId, alternativo, resultado);
									} else {
										fireExcecaoEncontrada(String.format(" Código da requisição inválida ou em tamanho diferente do Evtevex %s",sampleId)); 
									}
								} catch (Exception e) {
									e.printStackTrace();
									ErrorLogger.mostraMensagem(null,e.toString(), e.getStackTrace(),"AbstractASTMInterfaceamento: parse");
									// The first failure stops the whole message: the timer stops,
									// the listener goes idle, and the remaining lines are not
									// read.
									interromperTimer();			
									setIdle();
									try {
										Conexao.anulaSQL();
										return "Erro ao analisar dados recebidos do equipamento.";
									} catch (SQLException ex) {
										ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"Exceção SQL em parse");
										return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD."; 
									}	
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

    private String parseResult(String sampleId, String alternativo, String resultado) throws Exception {
		String fil_codigo,rec_codigo,req_codigo;
		String int_codigo = "";		
		fil_codigo = sampleId.substring(0,ParametrosGerais.getDigitosTuboFilial());
		// With digit counts 2, 6 and 2, "0112345601" gives branch "01", tube "01" and request
		// "123456" from the middle.
		rec_codigo = sampleId.substring(sampleId.length() - ParametrosGerais.getDigitosTuboTubo());
		req_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboFilial(),sampleId.length() - ParametrosGerais.getDigitosTuboTubo());
		int_codigo = getIntCodigo(fil_codigo,req_codigo,rec_codigo,alternativo);
		ExameMaterial exame = getReqExameLIS(fil_codigo,int_codigo,req_codigo,rec_codigo,alternativo); 
		// Decimal points become commas, so "0.125" is stored as "0,125".
		resultado = resultado.replaceAll("\\.",",");
		if (exame != null){			
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			int sit = getExameSituacao(st,fil_codigo,int_codigo,req_codigo,exame.getNomeExame(),exame.getCodigoMaterial(),rec_codigo);								
			// Below situation 3 the value goes to the first quantitative result; from 3 on it goes
			// to the repeat column shown on the ready tab.
			String campo = sit<3?"resultado_quantitativo":"repeticao_quantitativo";
			Map<String,Object> dados = new HashMap<String,Object>();			
			dados.put(campo,resultado);
			atualizarDadosExame(st,st2,fil_codigo,req_codigo,rec_codigo,exame.getNomeExame(),exame.getCodigoMaterial(),int_codigo,dados);	
			Conexao.fecharStatement(st,st2);	
		}
		return null;
    }

	public String enviarRequisicao(String pac_nome, String pac_sexo,	String pac_idade, String data, String hora,	String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames,	String acao) {
		try {			
			Statement st = Conexao.getStatement();			
			// Exam codes are separated by single spaces.
			ExamesUtil.anexarCodigoMaterial(exames.split(" "),mco_codigo);
			String[] exms = exames.split(" "); 
			for (String s : exms) {
				atualizarSituacaoExame(st,fil_codigo,req_codigo,rec_codigo,s,mco_codigo,int_codigo,null,1);				
			}			
			Conexao.fecharStatement(st);
			Conexao.arquivaSQL();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome,0,10000);
			equipamento.atualizarTabela(0);
			return "Enviando requisição de " + pac_nome;
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null,ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());      
		}
		return "";
	}	

}
