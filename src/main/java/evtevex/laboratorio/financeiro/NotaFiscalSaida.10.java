package evtevex.laboratorio.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.IntegracaoEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ConfiguracaoEnotasDto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.service.financeiro.RequisicaoNotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner{
	
	/**
	 * The emitter is read once when the panel is created and is not refreshed afterwards.
	 */
	private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;

	private enum TipoCadastro {
		FUNCIONARIO("U", Tipos.tipoCadastro("U")),
		FORNECEDOR("F",Tipos.tipoCadastro("F")),
		COLETADOR("C",Tipos.tipoCadastro("C")),
		REPRESENTANTE("R",Tipos.tipoCadastro("R")),
		PACIENTE("P",Tipos.tipoCadastro("P")),
		EMPRESA("E",Tipos.tipoCadastro("E")),
		CONVENIO("O",Tipos.tipoCadastro("O"));

		private String tipo = "";
		private String descricao = "";
		TipoCadastro(String t, String d){ tipo = t; descricao = d;}
		public String getDescricao() { return descricao; }
		public String getTipo() { return tipo; }
		public String toString() { return descricao; }
	}
	
	NotaFiscalBean beanNota = new NotaFiscalBean();
	NotaFiscalService serviceNota = new NotaFiscalService();

	JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);

	TTextField textCodigoCadastro = new TTextField(12, 1);

	TTextField textSubTotal = new TTextField(10, 2);
	/**
	 * This field is static, so all instances read and write the same filial text.
	 */
	private static TTextField textFilial = new TTextField(8, 1);

	JLabel labelCadastro = new JLabel();

	TAvisoLabel labelDescStatusNota = new TAvisoLabel();

	JComboBox comboTipoCadastro = new JComboBox(new TipoCadastro[] { TipoCadastro.PACIENTE, TipoCadastro.CONVENIO ,TipoCadastro.EMPRESA });

	private String [] faturasAnexas = null;
	private boolean [] faturasConferidas = null;

	/**
	 * These statics are shared by every instance, so two open screens see the same status, dialog
	 * and result.
	 */
	private static int tipoTela = 3;
	private static NotaFiscalBean retorno = null;
	private static boolean isNotaFiscalEletronicaAtivada = false;
	private static boolean isOK = false;
	private static boolean isAguardando = false;
	private List<RequisicaoBean> requisicoesBean = null; // Lista multiprocedimento para nota
	/**
	 * A value of 0 closes the screen right after a successful print or save.
	 */
	private int intervaloFecharTela = 60000; // Coloca o intervalo em milissegundos (1 segundo = 1000) (default 60000)
	private CronometroRegressivo cron = null;
	private static DialogNotaFiscalSaida dialog = null;
	
	private ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;
	private boolean isCadastroValidado = true;

	public void setSubTotal(Double subtotal) {
		if(subtotal != null) {
			textSubTotal.setText(Funcoes.formataDecimal(subtotal.doubleValue()));
		}
		// Taxes are recalculated only for a found numeric cadastro with a numeric subtotal.
		if(Funcoes.isNumeric(textCodigoCadastro.getText()) && !labelCadastro.getText().equals("Não cadastrado")) {
			if(Funcoes.isNumeric(textSubTotal.getText())) {
				NotaFiscalBean bean = getBeanPreenchido();
				serviceNota.pegaValorImpostos(bean, true);
				serviceNota.calculaImpostosAlterados(bean);
				calcularImpostos();
			}
		}
	}
	
	/**
	 * If the type is not among the three combo entries, the current selection is kept.
	 */
	public void setCadastro(String tipoCadastro, String codigo) {
		for(int i=0; i < comboTipoCadastro.getItemCount(); i++) {
			if(((TipoCadastro) comboTipoCadastro.getItemAt(i)).tipo.equals(tipoCadastro)) {
				comboTipoCadastro.setSelectedIndex(i);
				break;
			}
		}
		textCodigoCadastro.setText(codigo);
		buscaCadastro(textCodigoCadastro.getText());
		if (Funcoes.isNumeric(textCodigoCadastro.getText()) && !labelCadastro.getText().equals("Não cadastrado")) {
			if (Funcoes.isNumeric(textSubTotal.getText())) {
				NotaFiscalBean bean = getBeanPreenchido();
				serviceNota.pegaValorImpostos(bean, true);
				serviceNota.calculaImpostosAlterados(bean);
				atualizaImpostos(bean);
			}
		}
	}

	public boolean isCadastroValidado() {
		return isCadastroValidado;
	}

	private void imprimir(NotaFiscalBean bean) {
		if (!isOK) {
			int resp = Funcoes.mensagem(this, "A nota fiscal deve ser salva antes de imprimir.\nDeseja salvar a nota fiscal?", 4);
			if (resp == 0) {
				bean = salvar(false);
			}
		}
		// This is checked again because salvar may leave isOK false.
		if (isOK) {
			boolean impressaoOk = false;
			try {
				impressaoOk = serviceNota.imprimirNotaServico((NotaFiscalVO) bean.toVO());
				// Comita as alterações se tudo estiver ok
				Conexao.arquivaSQL();
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível imprimir a Nota Fiscal.\n"+e.getMessage(), e.getStackTrace());
				try {
					// Anula as alterações se houve algum problema
					Conexao.anulaSQL();
				} catch (Exception e1) {}
			}

			if(impressaoOk) {
				// The screen closes automatically only when the interval is 0 and Fechar is
				// enabled.
				if (intervaloFecharTela == 0 && buttonFechar.isEnabled()) {
					buttonFechar.doClick();
				}
			} else {
				Funcoes.mensagem(this, "Não foi possível imprimir Nota Fiscal. Não foi encontrado modelo de layout.", 2);
			}
		}
	}

	private NotaFiscalBean salvar(boolean fecharTela) {
		AbstractThreadBean bean = getBeanPreenchido();

		// Filial codes are matched as exact text against the comma-separated parameter, with no
		// trimming. With "1,3", filial 3 is allowed and 2 is refused, but "1, 3" does not match 3
		// because of the space.
		String[] aux = StringUtil.getValor(ParametrosGerais.getFiliaisIntegracao(), "filiaisIntegracao").split(",");

		if (bean != null && !Arrays.asList(aux).contains(String.valueOf(((NotaFiscalBean)bean).getFilial().getCodigo()))) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Filial não permitida para a emissão de nota fiscal.", 2);
			return null;
		}

		// A null eNotas configuration, or an API address containing "thread", nulls the bean. That
		// skips validation and saving entirely.
		if(sistemaEmissaoNFSe!= null && sistemaEmissaoNFSe.equals(SistemaEmissaoNFSe.ENOTAS) && bean != null){
			NotaFiscalBean notaBean = (NotaFiscalBean) bean;

			IntegracaoEnotas integracao = new IntegracaoEnotas(notaBean);

			ConfiguracaoEnotasDto config = integracao.getConfiguracaoEnotas(notaBean.getFilial().getCodigo());

			if(config == null) {
				Funcoes.mensagem(this,"Configuração para emissão de notas incompleta",2);
				bean = null;
			}
			else if(config.getEnderecoAPI().contains("thread")) {
				Funcoes.mensagem(this,"Configuração inválida do Endereço da API",2);
				bean = null;
			}
		}

		if (bean != null && validaCampos((NotaFiscalBean) bean)) {
			SplashMensagem splash = null;
			NotaFiscalBean beanNota = (NotaFiscalBean) bean;
			try {
				NotaFiscalBean notaUsada = null;
				// The number/series availability check only runs when electronic notes are off.
				if(!isNotaFiscalEletronicaAtivada) {
					notaUsada = serviceNota.verificaNumeroSerieNotaFiscalDisponivel(
						beanNota.getFilial().getCodigo().toString(), 
						beanNota.getNumero().toString(), 
						beanNota.getSerie().getCodigo());

					if (notaUsada != null) {
						StringBuilder buf = new StringBuilder();
						
						buf.append("Há uma nota fiscal de saída com o número: ").append(notaUsada.getNumero());
						buf.append(", série: ").append(notaUsada.getSerie().getCodigo());
						buf.append(" (código: ").append(notaUsada.getCodigo()).append(")\n");
						buf.append("com a situação: \"").append(Tipos.tipoSituacaoNotaFiscal(notaUsada.getSituacao(), (notaUsada.getNumeroRps() != null))).append("\".\n");
						// Only situation "A" can be freed, by reversing the note. Any other
						// situation blocks reuse of that number.
						if (notaUsada.getSituacao().equalsIgnoreCase("A")) {
							buf.append("Para utilizar novamente essa numeração, deve-se ESTORNAR a nota.\nPor favor, verifique.");
						}
						else {
							buf.append("Não é possível reutilizar essa numeração.");
						}
						Funcoes.mensagem(this, buf.toString(), 2);
						return null;
					}
				}

				// This stays empty unless gerarNotaFiscalEletronica runs. An empty value sends the
				// save to the rollback branch, so requisitions are not linked and previews are not
				// cancelled.
				String idExterno = "";

				if(isNotaFiscalEletronicaAtivada) {
					isAguardando = true;
					if(tipoTela != 3 && tipoTela != 1) {
						buttonCancelar.setText("Fechar");
						buttonCancelar.setMnemonic('F');
					}
					serviceNota.serieAlterada(beanNota,(String) textFilial.getText());

					// A new note is inserted and committed before generation, so it exists in the
					// database even if generation fails.
					if(isNotaFiscalEletronicaAtivada && beanNota.getCodigo() == null) {
						// Salva nota avulsa no banco
						serviceNota.insert(beanNota, null, (String) textFilial.getText(), "", faturasAnexas, faturasConferidas);
						Conexao.arquivaSQL();
					}
					// The splash is owned by the main window on screen type 3, and by the dialog
					// otherwise.
					if(tipoTela == 3) {
						splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
					} else {
						splash = SplashMensagem.getInstancia(dialog);
					}
					splash.mostrar("Gerando nota fiscal. Por favor aguarde..");
					// Generation is skipped when the series prints the note or relates an NFSe.
					// The insert committed above then stays, although the later branch rolls back
					// and leaves isOK false.
					if(!beanNota.getSerie().isImprimirNota() && !beanNota.getSerie().isRelacionarNfse() ) {
						idExterno =  serviceNota.gerarNotaFiscalEletronica(beanNota,(String) textFilial.getText());
					} 
					if(splash != null) {
						splash.apagar();
					}
					serviceNota.corrigirObsRpsSerieAlterada(beanNota,(String) textFilial.getText());

					// For eNotas the note is saved again after generation, then committed, before
					// the common status update and commit below.
					if(sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS) {
						if(beanNota.getCodigo() != null) {
							serviceNota.update(beanNota, beanNota.getCodigo(), textFilial.getText(), null);
						} else {
							serviceNota.insert(beanNota, null, textFilial.getText(), "", faturasAnexas, faturasConferidas);
						}
						alteraStatusLabel(beanNota);
						Conexao.arquivaSQL();
					}
					alteraStatusLabel(beanNota);
					Conexao.arquivaSQL();
				}

				if (!Funcoes.textoVazio(idExterno)) {
					alteraStatusLabel(beanNota);

					if(!isNotaFiscalEletronicaAtivada) {
						if(beanNota.getCodigo() != null) {
							serviceNota.update(beanNota, beanNota.getCodigo(), textFilial.getText(), null);
						} else {
							serviceNota.insert(beanNota, null, textFilial.getText(), "", faturasAnexas, faturasConferidas);
						}
					}
					salvarOuAtualizarRequisicaoNotaFiscal(beanNota);	

					// Cancela previas de faturamento geradas a partir desta nota.
					ReceberPagarService serviceRecPag = new ReceberPagarService();
					Date dataCancelamento = new Date();
					
					// All previews are cancelled with one timestamp and committed together. A null
					// list cancels nothing.
					if(listaPreviasFaturamento != null) {
						for (ReceberPagarBean recBean : listaPreviasFaturamento) {
							serviceRecPag.cancelarReceberPagar(recBean.getFilial().getCodigo().toString(), recBean.getCodigo().toString(), dataCancelamento, Variaveis.login);
						}
					}
					
					Conexao.arquivaSQL();

					// Com a nota fiscal eletrônica ativada, inicia o
					// cronometro para fechar a tela sozinha
					if (isNotaFiscalEletronicaAtivada && tipoTela != 3) {
						labelDescStatusNota.setAviso(null);
						inicializaParametroFecharTela();
						if (cron == null) {
							inicializaCronometro();
						}
						cron.executarCronometro();
					}
					if(!isNotaFiscalEletronicaAtivada) isOK = true;
					isAguardando = false;
				} else {
					isOK = false;
					isAguardando = false;
					Conexao.anulaSQL();
				}


				// The screen stays open only when fecharTela is false and the interval is
				// non-zero. Otherwise the timer stops and the window is hidden, unless it is the
				// main frame.
				if (!fecharTela && intervaloFecharTela != 0) {
					alteraStatusLabel(beanNota);
					setStatus(1);
					controlaCampos();
				} else {
					if(isNotaFiscalEletronicaAtivada && cron != null) {
						cron.parar();
					}
					if (getTopLevelAncestor() == Laboratorio.getInstancia()) {
						setStatus(1);
						controlaCampos();
					} else {
						getTopLevelAncestor().setVisible(false);
					}
				}
			} catch (Exception e) {
				anularSQL();
				if(splash != null) {
					splash.apagar();
				}
				isOK = false;
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "NotaFiscalSaida: 1217");
			}
		}
		// Every successful path returns the shared static retorno, not beanNota. The early exits
		// return null.
		return retorno;
	}

	private void salvarOuAtualizarRequisicaoNotaFiscal(NotaFiscalBean beanNota) throws Exception {
		// A null or empty list does nothing and commits nothing.
		if(requisicoesBean != null && !requisicoesBean.isEmpty()) {

			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS) {
				requisicoesBean.forEach(req -> new RequisicaoNotaFiscalService().insert(beanNota, req));
			} else {
				// Outside eNotas, a link is inserted only when there is no RPS number and status
				// is 2. Every other case updates existing links.
				if(beanNota.getNumeroRps() == null && this.getStatus() == 2) {
					requisicoesBean.forEach(req -> new RequisicaoNotaFiscalService().insert(beanNota, req));
				} else {
					for (RequisicaoBean req : requisicoesBean) {
						new RequisicaoNotaFiscalService().update(beanNota, req, textFilial.getText(), null);
					}
				}	
			}
			Conexao.arquivaSQL();
		}
	}

	/**
	 * Rollback failures are ignored so they cannot replace the error already being reported.
	 */
	private void anularSQL() {
		try {
			Conexao.anulaSQL();
		} catch (Exception e1) {}
	}

}
