/*
 * Prints consent forms for a laboratory requisition, one or more per guia depending on grouping
 * settings. enviarImpressao first asks the DAO for a message about terms already printed and may
 * ask the user to confirm. The private overload then opens two statements and reads every setting
 * from ParametrosGerais and ParametrosLocais. It also builds arquivar/anular callbacks around
 * Conexao.arquivaSQL and Conexao.anulaSQL. The public overload walks the guias, checks per
 * convênio and destino whether a term applies, resolves a layout and sends each print to the
 * service through imprimir.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.dao.impressao.ImprimirTermoConsentimentoDao;
import evtevex.model.dao.recepcao.RequisicaoTermoConsentimentoVO;
import evtevex.service.impressao.ImprimirTermoConsentimentoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

public class ImprimirTermoConsentimento {
	
	/**
	 * Shared by getCampos and by the per-guia lookups in the loop, while imprimir and the
	 * term-code lookup each build their own service instance.
	 */
	private final ImprimirTermoConsentimentoService service = new ImprimirTermoConsentimentoService();

	public String[] getCampos(int qtdeExamesCC, int colunasRodapeComprovante) {
		return service.getCampos(qtdeExamesCC, colunasRodapeComprovante) ;
	}

	/**
	 * Synchronized on this object, so two prints through the same instance never overlap; every
	 * argument goes unchanged to a new service, and any exception reaches the caller's catch in
	 * the loop.
	 */
	public synchronized RetornoTermoConsentimento imprimir(String codigoFilial, String codigoRequisicao, String codTermo, Integer codigoLayout, String codigoPaciente,
			Statement st, 
			Statement st2,
			boolean agruparImpressaoTermo,
			boolean isColetaWeb,
			String impressoraTermo,
			String tamanhoNomeImpressora,
			String[] impressorasLocais,
			boolean isAlimentos,
			int casasPrecoExame,
			RoundingMode arredondamentoPrecoExame,
			boolean precoMetodologia,
			boolean ocultarApenasFaturamento,
			boolean ordenarSetor,
			String ordemComprovante,
			int qtdeExamesCC,
			String tipoIntegracao,
			int colunasRodapeComprovante,
			boolean agruparGuiasInterface,
			String tipoExportacaoInterface,
			int agruparInterface,
			int digitosTuboFilial, 
			int digitosTuboRequisicao, 
			int digitosTuboTubo,
			boolean tuboPrimario,
			Callable<Boolean>arquivar,
			Callable<Boolean>anular
			) throws Exception {
		
		return new ImprimirTermoConsentimentoService().imprimir(codigoFilial, codigoRequisicao, codTermo, codigoLayout, codigoPaciente, st, st2, 
				agruparImpressaoTermo, isColetaWeb, impressoraTermo, tamanhoNomeImpressora, impressorasLocais, isAlimentos, casasPrecoExame, 
				arredondamentoPrecoExame, precoMetodologia, ocultarApenasFaturamento, ordenarSetor, ordemComprovante, qtdeExamesCC, tipoIntegracao, 
				colunasRodapeComprovante, agruparGuiasInterface, tipoExportacaoInterface, agruparInterface, digitosTuboFilial, digitosTuboRequisicao,
				digitosTuboTubo, tuboPrimario,arquivar, anular);
	}

	/**
	 * Yes makes the caller print once per distinct layout under the whole requisition code instead
	 * of once per guia; a failure in Conexao.anulaSQL is shown to the user but the method still
	 * returns true.
	 */
	public boolean solicitarImpressaoTermo(){
		if(Funcoes.mensagem(null, "Deseja imprimir apenas o termo de consentimento dessa requisição?\n", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(null, "Não foi solicitar a impressão do termo de consentimento.\n"+e1.getMessage(), e1.getStackTrace());
			}
			return true;
		}else{
			return false;
		}

	}
	
	/**
	 * Envia a impressão do termo de consentimento
	 * */
	
	public boolean enviarImpressao(String codFilial, String codRequisicao, String itemTermo, long acessoImprimirTermoConsentimento, String codigoPaciente){
		// A non-null message from pesquisarTermosImpressos is the text used for the confirmation
		// dialog below; the statement is closed before any dialog opens.
		ImprimirTermoConsentimentoDao dao = new ImprimirTermoConsentimentoDao();
		Statement st = Conexao.getStatement();
		String mensagem = dao.pesquisarTermosImpressos(getFiliais(codFilial), codigoPaciente, codRequisicao, st);
        Conexao.fecharStatement(st);
        
		// The user is only asked when the warning parameter is on and the DAO returned a message;
		// answering No returns without printing, and every other path prints.
		if(ParametrosGerais.isAvisarTermoConsentimento() && (mensagem != null) ){
				if(Funcoes.mensagem(null, mensagem, Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
					imprimirTermoConsentimento(codFilial, codRequisicao, itemTermo, acessoImprimirTermoConsentimento, codigoPaciente);		
				}else{
					return false;
				}
		} else {
			imprimirTermoConsentimento(codFilial, codRequisicao, itemTermo, acessoImprimirTermoConsentimento, codigoPaciente);	
		}
		return false;		
	}
	
	/**
	 * With an empty CopiaPaciente parameter only the given branch is searched; otherwise its
	 * "filiais" value is appended after a comma, e.g. "01" plus "02" gives "01,02".
	 */
	private String getFiliais(String codFilial){
		return Funcoes.textoVazio(ParametrosGerais.getCopiaPaciente()) ? codFilial : codFilial + "," + StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais");
	}
	
	private void imprimirTermoConsentimento(String codFilial, String codRequisicao, String itemTermo, long acessoImprimirTermoConsentimento, String codigoPaciente){
		// Both statements are closed after the call; because the public overload catches its own
		// exceptions, failures inside the print loop still reach the close.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		
		// isColetaWeb is false here, so the null multiguia answer is never read; it is only
		// unboxed when isColetaWeb is true, where null would throw. isAlimentos is true only when
		// the default branch type is "A".
		imprimirTermoConsentimento(codFilial, codRequisicao, itemTermo, acessoImprimirTermoConsentimento, codigoPaciente, 
			st,  
			ParametrosGerais.getAgruparImpressaoTermo(), 
			st2,
			false,
			ParametrosLocais.getParametro("impressoraTermoConsentimento"),
			ParametrosLocais.getParametro("tamanhoNomeImpressoras"),
			Funcoes.getNomeImpressorasLocais(),
			Variaveis.tipoFilialPadrao.equals("A"),
			ParametrosGerais.getCasasPrecoExame(),
			ParametrosGerais.getArredondamentoPrecoExame(),
			ParametrosGerais.getPrecoMetodologia(),
			ParametrosGerais.isOcultarApenasFaturamento(),
			ParametrosGerais.getOrdenarSetor(),
			ParametrosGerais.getOrdemComprovante(),
			ParametrosGerais.getQtdeExamesCC(),
			ParametrosGerais.getTipoIntegracao(),
			ParametrosGerais.getColunasRodapeComprovante(),
			ParametrosGerais.isAgruparGuiasInterface(),
			ParametrosGerais.getTipoExportacaoInterface(),
			ParametrosGerais.getAgruparInterface(),
			ParametrosGerais.getDigitosTuboFilial(), 
			ParametrosGerais.getDigitosTuboRequisicao(), 
			ParametrosGerais.getDigitosTuboTubo(),
			ParametrosGerais.getTuboPrimario(),
			null,
			() -> {
				// Failure is reported to the service as false rather than as an exception.
				try {
					Conexao.arquivaSQL();
				} catch (Exception e) {
					return false;
				}
				return true;
			},
			() -> {
				// Same contract as arquivar: a failing Conexao.anulaSQL yields false.
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
					return false;
				}
				return true;
			}
		);
		Conexao.fecharStatement(st, st2);
	}
	
	public RetornoTermoConsentimento imprimirTermoConsentimento(String codFilial, String codRequisicao, String itemTermo, long acessoImprimirTermoConsentimento, String codigoPaciente, 
			Statement st, 
			boolean agruparImpressaoTermo,
			Statement st2,
			boolean isColetaWeb,
			String impressoraTermo,
			String tamanhoNomeImpressora,
			String[] impressorasLocais,
			boolean isAlimentos,
			int casasPrecoExame,
			RoundingMode arredondamentoPrecoExame,
			boolean precoMetodologia,
			boolean ocultarApenasFaturamento,
			boolean ordenarSetor,
			String ordemComprovante,
			int qtdeExamesCC,
			String tipoIntegracao,
			int colunasRodapeComprovante,
			boolean agruparGuiasInterface,
			String tipoExportacaoInterface,
			int agruparInterface,
			int digitosTuboFilial, 
			int digitosTuboRequisicao, 
			int digitosTuboTubo,
			boolean tuboPrimario,
			Boolean respostaPerguntaMultiguiaColetaWeb,
			Callable<Boolean> arquivar,
			Callable<Boolean> anular
			){
		
		// Returned unchanged when access is denied, no guia requires a term, or nothing printed.
		RetornoTermoConsentimento retornoTermo = new RetornoTermoConsentimento();
		
		try {
					
			// Coleta web calls skip the user-access check.
			if(isColetaWeb || Acesso.getAcesso(acessoImprimirTermoConsentimento)){
				// A numeric item is already the term code; anything else is resolved through the
				// service and converted with toString.
				String codTermo = 	Funcoes.isNumeric(itemTermo) ? itemTermo : 
					new ImprimirTermoConsentimentoService().getTermo(codFilial, itemTermo, st).toString();
				
				// Layout codes already printed, so modes that print per layout emit each layout
				// only once per call.
				List<Integer> layoutsImpressos = new ArrayList<Integer>();
				
				boolean respostaPergunta = false;

				// More than one guia marks the requisition as multiguia.
				Integer[] guias = RecepcaoUtil.verificaMultiGuias(st, codFilial, codRequisicao, true, false);
				boolean isMultiguia = guias.length > 1;
	
				// The question is asked only when not grouping and the requisition is multiguia;
				// in every other case respostaPergunta stays false and each guia prints
				// separately.
				if (!agruparImpressaoTermo) { //Caso não agrupe impressão do termo
					if(isMultiguia) { //E a requisição seja multiguia, pergunta se é para imprimir todas as guias ou apenas o termo
						if(isColetaWeb){
							respostaPergunta = respostaPerguntaMultiguiaColetaWeb;
						}else{
							respostaPergunta = solicitarImpressaoTermo();
						}
					}
				}
				
				for(Integer req: guias){
					// Each guia number is used as a requisition code to fetch its own convênio and
					// destino.
					RequisicaoTermoConsentimentoVO requisicao = service.getDadosRequisicao(codFilial, String.valueOf(req), st);
					Registro reg = new Registro();
					reg = service.validarImpressaoPorConvenioEDestino(codFilial, requisicao.getCodigoConvenio(), requisicao.getCodigoDestino(), st);
					// Only a flag of "t" prints a term for this guia.
					if(reg.getString("imprimeTermo").equals("t")){
						Integer codLayout = service.getCodigoLayout(requisicao, codTermo, reg.getInt("codLayout"), st);
						
						// A layout code of zero or less counts as not found.
						if(codLayout > 0){ //Encontrou layout
							if(!agruparImpressaoTermo){
								// Prints per guia using the guia number, except coleta web, which
								// keeps the original requisition code.
								if(!respostaPergunta){ // Forçado a imprimir, independente de ser multiguia ou não
									
									retornoTermo = imprimir(codFilial, isColetaWeb ? codRequisicao : String.valueOf(req), codTermo,
											codLayout, codigoPaciente, st, st2, agruparImpressaoTermo,
											isColetaWeb, impressoraTermo, tamanhoNomeImpressora, 
											impressorasLocais, isAlimentos, casasPrecoExame, arredondamentoPrecoExame, 
											precoMetodologia, ocultarApenasFaturamento, ordenarSetor, ordemComprovante, 
											qtdeExamesCC, tipoIntegracao, colunasRodapeComprovante, 
											agruparGuiasInterface, tipoExportacaoInterface, agruparInterface,
											digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
											arquivar, anular);
									
									// Coleta web returns after the first print, so at most one
									// term is produced per call.
									if(isColetaWeb){
										return retornoTermo;
									}	
									
								}else if(!layoutsImpressos.contains(codLayout)){ //Nao forçar se requisicao não for multiguia
									
									// Prints under the whole requisition code once per distinct
									// layout, e.g. guias 10 and 11 both on layout 5 give a single
									// print.
									layoutsImpressos.add(codLayout);
									retornoTermo = imprimir(codFilial, codRequisicao, codTermo, codLayout,codigoPaciente, st, st2, agruparImpressaoTermo, 
											isColetaWeb, impressoraTermo, tamanhoNomeImpressora, impressorasLocais, isAlimentos, casasPrecoExame, 
											arredondamentoPrecoExame, precoMetodologia, ocultarApenasFaturamento, ordenarSetor, ordemComprovante, 
											qtdeExamesCC, tipoIntegracao, colunasRodapeComprovante, agruparGuiasInterface, tipoExportacaoInterface, 
											agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
											arquivar, anular);
									
									if(isColetaWeb){
										return retornoTermo;
									}	
								}
							}else if( !isMultiguia || !layoutsImpressos.contains(codLayout) ){ //Agrupando impressão em um único termo de consentimento
								// A single guia always prints; for multiguia, guias sharing a
								// layout print once, e.g. layouts 5, 5, 7 give two prints.
								layoutsImpressos.add(codLayout);
								retornoTermo = imprimir(codFilial, codRequisicao, codTermo, codLayout,codigoPaciente, st, st2, agruparImpressaoTermo, 
										isColetaWeb, impressoraTermo, tamanhoNomeImpressora, impressorasLocais, isAlimentos, casasPrecoExame, 
										arredondamentoPrecoExame, precoMetodologia, ocultarApenasFaturamento, ordenarSetor, ordemComprovante, 
										qtdeExamesCC, tipoIntegracao, colunasRodapeComprovante, agruparGuiasInterface, tipoExportacaoInterface, 
										agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
										arquivar, anular);	
								
								if(isColetaWeb){
									return retornoTermo;
								}	
							}
						}else{ // Não encontrou layout
							// Coleta web gets the message in the result; the desktop shows an
							// error dialog and continues with the next guia.
							if(isColetaWeb){
								retornoTermo.setMensagem("Modelo não localizado ou não definido");
								return retornoTermo;
							}
							Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Errors are shown and swallowed, and whatever result an earlier guia produced is
			// still returned.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
		}
		return retornoTermo;
	}
	
	/**
	 * Wraps enviarImpressao, dialogs included, so it can be handed to anything that runs a
	 * Runnable; the boolean result is discarded.
	 */
	public Runnable enviarImpressaoRun(final String codFilial, final String codRequisicao, 
             final String itemTermo, final long acessoImprimirTermoConsentimento, final String codPaciente) {
       return new Runnable(){            
            @Override
            public void run() {
                enviarImpressao(codFilial, codRequisicao, itemTermo, acessoImprimirTermoConsentimento, codPaciente);
            }
      };
    }
}
