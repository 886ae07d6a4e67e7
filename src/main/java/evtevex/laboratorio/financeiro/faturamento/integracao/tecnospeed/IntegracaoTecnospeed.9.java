package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.DialogoErros;
import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.service.cadastro.FilialService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class IntegracaoTecnospeed {

	private TecnospeedUtil.Padrao padraoNFSe = null;
	private ServicoBean servico = null;
	private FilialBean filialBean = null;
	private NotaFiscalBean notaBean = null;
	
	public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	private String getDeducaoServico() throws IntegracaoTecnospeedException {
		
		GrupoDeducaoServico grupo = new GrupoDeducaoServico();
		grupo.deducaoPor.setValor(servico.getTipoCalculoDeducao(),servico,null,"tipoCalculoDeducao");
		grupo.tipoDeducao.setValor(servico.getTipoDeducao(),servico,null,"tipoDeducao");
		grupo.percentualDeduzir.setValor(servico.getPercentualDeduzir(),servico,null,"percentualDeduzir");
		
		grupo.cpfCNPJReferencia.setValor(null, null, null, null);
		grupo.numeroNfReferencia.setValor(null, null, null, null);
		grupo.valorTotalReferencia.setValor(null, null, null, null);
		grupo.justificativaDeducao.setValor(null, null, null, null);
		
		return grupo.escreveGrupo(padraoNFSe);
	}
	
	class GrupoIdentificadorSistemaLegado extends Grupo {
		
		Campo identificadorSistemaLegado   = new Campo("IdentificadorSistemaLegado", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.SIGISS}, "identificador do sistema legado");
		
		public GrupoIdentificadorSistemaLegado() {	
			nomeGrupo = "IdentificadorSistemaLegado";
			campos = new Campo[] {
					identificadorSistemaLegado
			};
		}
	}
	
	private String getIdentificadorSistemaLegado(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoIdentificadorSistemaLegado grupo = new GrupoIdentificadorSistemaLegado();
		grupo.identificadorSistemaLegado.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}
	
	class GrupoAssinatura extends Grupo {
		
		Campo assinatura   = new Campo("Assinatura", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM}, "assinatura");
		
		public GrupoAssinatura() {	
			nomeGrupo = "Assinatura";
			campos = new Campo[] {
					assinatura
			};
		}
	}
	
	private String getAssinatura(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoAssinatura grupo = new GrupoAssinatura();
		grupo.assinatura.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}
	
	class GrupoEquipamentoEmissorRPS extends Grupo {
		
		Campo numEmissorRps   = new Campo("NumEmissorRps", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.EQUIPLANO}, "número do equipamento emissor de RPS");
		
		public GrupoEquipamentoEmissorRPS() {	
			nomeGrupo = "EquipamentoEmissorRPS";
			campos = new Campo[] {
					numEmissorRps
			};
		}
	}
	
	private String getEquipamentoEmissorRPS(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoEquipamentoEmissorRPS grupo = new GrupoEquipamentoEmissorRPS();
		grupo.numEmissorRps.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}
	
	class GrupoNotaFiscalServicos extends Grupo {
		
		Campo numeroNfse             = new Campo("NumeroNfse", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM}, "número da NFSe");
		Campo serieNfse              = new Campo("SerieNfse", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.NOTA_CONTROL}, "série da NFSe");
		Campo dataEmissaoNfse        = new Campo("DataEmissaoNfse", TecnospeedUtil.TipoDado.DATA, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.SIGISS}, "data de emissão da NFSe");
		
		public GrupoNotaFiscalServicos() {	
			nomeGrupo = "NotaFiscalServicos";
			campos = new Campo[] {
					numeroNfse,
					serieNfse,
					dataEmissaoNfse
			};
		}
	}
	
	private String getNotaFiscalServicos(ArrayList<ErrosCampos> listaErros) {
		
		
		GrupoNotaFiscalServicos grupo = new GrupoNotaFiscalServicos();
		grupo.numeroNfse.setValor(null, null, null, null);
		grupo.serieNfse.setValor(null, null, null, null);
		grupo.dataEmissaoNfse.setValor(null, null, null, null);
		
		return getValorGrupo(listaErros, grupo);
	}
	
	public boolean resolveNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
		
		if (notaBean == null) {
			return false;
		}
		
		this.notaBean = notaBean;
		String retorno;
		
		try {
			filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo()));
		} catch (Exception e) {
			throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage());
		}

		if (filialBean.getPadraoLayoutNFSe() != null) {
			
			padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe());
			Map<String, String> parametros = getParametrosResolveNota();
			
			try {
				retorno = ComunicacaoTecnospeed.comunicaPost("resolve", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false);
				
				if (Funcoes.textoVazio(retorno)) {
					return false;
				} else if (Funcoes.isNumeric(retorno)) {
					return true;
				}
				
				if (debug) {
					System.out.println(retorno);
				}
				
				return processaRetornoTecnospeed(notaBean, getObjetoRetornoTecnospeed(retorno));
				
			} catch (Exception e) {
				System.out.println("Não foi possível resolver RPS: " + e.getMessage());
				e.printStackTrace();
				
				return true;
			}
		} else {
			throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
		}
	}
	
	public boolean consultarNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
		
		if (notaBean == null) {
			return false;
		}
		
		this.notaBean = notaBean;
		String retorno = null;
		
		try {
			filialBean = (FilialBean) new FilialService().get(String.valueOf(notaBean.getFilial().getCodigo()));
		} catch (Exception e) {
			throw new Exception("Não foi possível buscar dados da filial. Código: " + String.valueOf(notaBean.getFilial().getCodigo()) + ".\n" + e.getMessage());
		}

		if (filialBean.getPadraoLayoutNFSe() != null) {
			
			padraoNFSe = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe());
			String parametros = getParametrosConsultaNota();
			
			try {
				retorno = ComunicacaoTecnospeed.enviaGet("consulta", parametros, filialBean.getCnpj(), String.valueOf(filialBean.getCodigo()), false);
				
				if (debug) {
					System.out.println(retorno);
				}
				
				return processaRetornoConsulta(notaBean, retorno);
				
			} catch (Exception e) {
				if (e.toString().contains("Não foi possível realizar get") || e.toString().contains("managersaas.tecnospeed.com.br")) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar no servidor Tecnospeed.\nFavor verifique a conexão com a internet.", 2);	
				} else {				
					e.printStackTrace();
				}
				
				return true;
			}
		} else {
			throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
		}
	}
	
	private boolean processaRetornoConsulta(NotaFiscalBean notaBean, String retorno) {
		
		String[] dados = retorno.split(",");
		
		if(null == dados || dados.length <= 0) {
			return false;
		}
		
		String numeroNfse = dados[0];
		String situacao = dados[1];
		String numeroProtocolo = dados[2];
		String lote = dados[3];
		String numeroRps = dados[4];
		String idIntegracao = dados[5];
		
		RetornoTecnospeed objRetorno = new RetornoTecnospeed();
		
		objRetorno.setNumeroNFSe(Long.parseLong(numeroNfse));
		objRetorno.setHandle(Long.parseLong(numeroProtocolo));
		objRetorno.setLote(Long.parseLong(lote));
		objRetorno.setStatusRetorno(situacao);
		objRetorno.setNumeroRps(Long.parseLong(numeroRps));
		objRetorno.setIdIntegracao(Long.parseLong(idIntegracao));
		
		// se a nota estiver autorizada, atualiza nota e gera PDF e XML.
		if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase("AUTORIZADA") && !Funcoes.textoVazio(numeroNfse)) {
			
			String retornoAutorizacaoEvtevex = autorizaNFSeEvtevex(notaBean, objRetorno);
			if (Funcoes.textoVazio(retornoAutorizacaoEvtevex)) {
				getPDFNota(true);
				getZipXMLNota(true);
				
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal foi autorizada com o número \"" + objRetorno.getNumeroNFSe() + "\".", 5);
				
				return true;
			} else {
				
				Funcoes.mensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao autorizar a NFSe na base de dados do Evtevex.\n" + retornoAutorizacaoEvtevex, 2);
				
				return false;
			}
			
		}
		
		// se a nota estiver enviada, tenta resolver o pedido
		if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase("ENVIADA")) {
			try {
				return resolveNotaFiscalEletronica(notaBean);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível resolver o pedido de rps.\n" + e.getMessage(), e.getStackTrace());
				
				return false;
			}
		}
		
		// se a nota estiver rejeitada, atualiza nota
		if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase("REJEITADA")) {
			try {
				rejeitaNFSeEvtevex(notaBean, objRetorno);
				
				return false;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível resolver o pedido de rps.\n" + e.getMessage(), e.getStackTrace());
				
				return false;
			}
		}
		
		return false;
	}
	
	private boolean processaRetornoTecnospeed(NotaFiscalBean notaBean, RetornoTecnospeed objetoRetorno) {
		if (objetoRetorno == null) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível conectar-se ao servidor, por favor verifique sua conexão com a internet.", 2);
			
			return false;
		} else {
			if (objetoRetorno.isRejeicao()) {
				
				String retornoRejeicaoEvtevex = rejeitaNFSeEvtevex(notaBean, objetoRetorno);
				
				boolean isTimeOut = false;
				StringBuilder mensagem = new StringBuilder();
				String[] retorno = objetoRetorno.getStatusRetorno().split(",");
				
				if (retorno != null) {
					for (String s : retorno) {
						
						s = StringUtil.trocaCaracterUTF(s);
						
						if (s.contains("Exeption") || s.contains("EXCEPTION") || s.contains("Espd")) {
							continue;							
						} else if (s.contains("time out") || (s.contains("tempo") && s.contains("limite"))) {
							isTimeOut = true;
						}
						
						mensagem.append(s).append("\n");
					}
				}
				
				if (mensagem.indexOf("idIntegracao") > 0 && mensagem.toString().contains("existe uma NFSe")) {
					try {
						
						if (consultarNotaFiscalEletronica(notaBean)) {
							return true;
						}
						
						if (descartaRPS(notaBean)) {
							if (enviaNotaFiscalEletronica(notaBean, true)) {
								return true;
							}
						} else {
							if (notaBean.getNumeroRps() < 0L && consultarNotaFiscalEletronica(notaBean)) {
								return true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (isTimeOut) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Problemas na comunicação com a prefeitura.\nPor favor aguarde alguns minutos e tente novamente.", 2);
					
					return false;
				} else if (Funcoes.textoVazio(retornoRejeicaoEvtevex)) {
					Funcoes.mensagem(Laboratorio.getInstancia(), !Funcoes.textoVazio(objetoRetorno.getStatusRetorno()) ? objetoRetorno.getStatusRetorno() : mensagem.toString(), 2);
					
					return true;
				} else {
					
					Funcoes.mensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao rejeitar a NFSe na base de dados do Evtevex.\n" + retornoRejeicaoEvtevex, 2);
					
					return false;
				}
			} else {
				String retornoAutorizacaoEvtevex = autorizaNFSeEvtevex(notaBean, objetoRetorno);
				
				if (Funcoes.textoVazio(retornoAutorizacaoEvtevex)) {
					getPDFNota(true);
					getZipXMLNota(true);
					
					Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal foi autorizada com o número \"" + objetoRetorno.getNumeroNFSe() + "\".", 5);
					
					return true;
				} else {
					
					Funcoes.mensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao autorizar a NFSe na base de dados do Evtevex.\n" + retornoAutorizacaoEvtevex, 2);
					
					return false;
				}
			}
		}
	}
	
	public boolean enviaNotaFiscalEletronica(NotaFiscalBean notaBean, boolean gerarNumeracaoRPS) {
		if (notaBean == null) {
			return false;
		}
		
		String xmlEnvio = null;
		
		if (gerarNumeracaoRPS || notaBean.getNumeroRps() == null || notaBean.getNumeroRps().longValue() == 0L || notaBean.getSerieAlterada()) {
			try {
				notaBean.setNumeroRps(NotaFiscalService.getNumeroRPSComLock(notaBean));
			} catch (SQLException sqle) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível obter sequência do RPS.\n" + sqle.getMessage(), sqle.getStackTrace());
				return false;
			}
		} else {
			if (notaBean.getNumeroRps().longValue() == -1L) {
				notaBean.setNumeroRps(0L); // RPS -1 passa a zero e recebe nova numeração mais abaixo
			}
		}
		
		do {
			try {
				preencheBean(notaBean);
			} catch (Exception sqle) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível montar os dados de envio para Tecnospeed.\n" + sqle.getMessage(), sqle.getStackTrace());
				return false;
			}
			
			listaErros.clear();
			xmlEnvio = getDadosEnvioRps(listaErros);
			xmlEnvio = StringUtil.trataCaracteresEspeciais(xmlEnvio);
			
			if (debug) {
				System.out.println(xmlEnvio);
			}
			
			if (listaErros.size() > 0) {
				
				DialogoErros janelaErro = new DialogoErros(Laboratorio.getInstancia(), listaErros);
				janelaErro.setVisible(true);
				
				if (!DialogoErros.isOk()) {
					return false;
				}
			}
			
		} while (listaErros.size() > 0);
		
		if (notaBean.getNumeroRps().longValue() == 0L) {
			enviaNotaFiscalEletronica(notaBean, true);
		} else {
			gerarNumeracaoRPS = false;
			if (!notaBean.getSituacao().equalsIgnoreCase("A")) {
				return enviaNotaFiscal(notaBean, xmlEnvio);
			}
		}
		
		return true;
	}
	
	private boolean enviaNotaFiscal(NotaFiscalBean notaBean, String xmlEnvio) {
		String retorno = null;
		
		try {
			retorno = ComunicacaoTecnospeed.enviaPost("envia", xmlEnvio, notaBean.getFilial().getCnpj(), String.valueOf(notaBean.getFilial().getCodigo()));
		} catch (Exception e) {
			
		}
		
		if (Funcoes.textoVazio(retorno)) {
			return false;
		} else {
			if (debug) {
				System.out.println(retorno);
			}
			
			return processaRetornoTecnospeed(notaBean, getObjetoRetornoTecnospeed(retorno));
		}
	}
	
	private String rejeitaNFSeEvtevex(NotaFiscalBean notaBean, RetornoTecnospeed objetoRetorno) {
		Statement st = Conexao.getStatement();
		
		// aspas simples do motivo são duplicadas para não quebrar o literal SQL
		String motivo = StringUtil.trocaCaracterUTF(objetoRetorno.getStatusRetorno());
		if (motivo != null) {
			motivo = motivo.replace("'", "''");
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append(" update notafiscal ");
		buf.append("    set nfi_statusnfse = null ");
		buf.append("       ,nfi_motivonfse = '" + motivo + "' ");
		buf.append("       ,nfi_datastatusnfse = '" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "' ");
		buf.append("       ,nfi_protocolonfse = '" + objetoRetorno.getHandle() + "' ");
		buf.append("       ,nfi_chaverpsnfse = '" + objetoRetorno.getLote() + "' ");
		if (objetoRetorno.getNumeroRps() != null) {
			buf.append("       ,nfi_numerorps = " + objetoRetorno.getNumeroRps());
		}
		buf.append("       ,nfi_chavenfse = null ");
		buf.append("       ,nfi_situacao = '" + "R" + "' ");
		buf.append("       ,nfi_numero = " + objetoRetorno.getNumeroNFSe());
		buf.append("  where fil_codigo = " + notaBean.getFilial().getCodigo());
		buf.append("    and nfi_codigo = " + notaBean.getCodigo());
		
		try {
			int qtde = Conexao.executeUpdate(notaBean.getFilial().getCodigo().toString(), st, buf.toString(), false);
			
			if (qtde == 0) {
				throw new Exception("A nota fiscal não foi localizada. Filial = " + notaBean.getFilial().getCodigo() + ", código nota = " + notaBean.getCodigo());
			}
			
			notaBean.setMotivoNfse(objetoRetorno.getStatusRetorno());
			notaBean.setDataStatusNfse(new Date());
			notaBean.setProtocoloNfse(objetoRetorno.getHandle() != null ? objetoRetorno.getHandle().toString() : null);
			if (objetoRetorno.getLote() != null) {
				notaBean.setChaveRpsNfse(objetoRetorno.getLote().toString());
			}
			if (objetoRetorno.getNumeroRps() != null && objetoRetorno.getNumeroRps() > 0L) {
				notaBean.setNumeroRps(objetoRetorno.getNumeroRps());
			}
			notaBean.setSituacao("R");
			Conexao.arquivaSQL();
		} catch (Exception sqle) {
			return sqle.getMessage();
		}
		
		return null;
	}

}
