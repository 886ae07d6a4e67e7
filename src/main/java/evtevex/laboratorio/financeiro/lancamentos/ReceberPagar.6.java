package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.sql.SQLException;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {

	public static long getModuloAcesso() {
		// Access codes are parsed from text, so the leading zero is dropped: the value is
		// 600400500. Insert, edit and delete use the same prefix with 01, 02 and 03.
		return Long.parseLong("0600400500");
	}
	

	/**
	 * When granted, these accesses forbid saving a title that is not appropriated in plan of
	 * accounts (07) or cost centers (08).
	 */
	private long ACESSO_PROIBIR_SEM_PLANO_CONTA = Long.parseLong("0600400507");
	private long ACESSO_PROIBIR_SEM_CENTRO_CUSTO = Long.parseLong("0600400508");

	private TTextField textIrrf = new TTextField(10,2,2);
	private TTextField textIss = new TTextField(10,2,2);
	private TTextField textPis = new TTextField(10,2,2);
	private TTextField textCsll = new TTextField(10,2,2);
	private TTextField textCofins = new TTextField(10,2,2);
	private TTextField textInss = new TTextField(10,2,2);
	private TTextField textIpi = new TTextField(10,2,4);
	private TTextField textIcms = new TTextField(10,2,4);
	private TTextField textIssRetido = new TTextField(10,2,2);
		
	private TTextField textDataVencimento = new TTextField(10,4);
	private TTextField textDataCompetencia = new TTextField(10,4);
	private TTextField textValor = new TTextField(10,2,2);
	private JComboBox cbxTipoDocumento = new JComboBox(new String[]{Tipos.tipoDocumento("B"), Tipos.tipoDocumento("D"), Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A")});
	private JComboBox cbxTipo = new JComboBox(new String[]{Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R")});
	private TTextField textTaxa = new TTextField(10,2,2);

	private TTextField textDataDocumento = new TTextField(10,4);
	private TTextField textDataProcessamento = new TTextField(10,4);
	
	private TTextField textCodigoSerie = new TTextField(5,3);
	private TTextField textDescricaoSerie = new TTextField();
	
	private JComboBox cbxTipoCadastro = new JComboBox(new String[]{Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"), Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"), Tipos.tipoCadastro("O")});
	private TTextField textCodigoCadastro = new TTextField(12,1);
	private TTextField textDescricaoCadastro = new TTextField();

	private JButton buttonGeraApropriacoes = new JButton("Gerar Apropriações");
	
	private SeriesService seriesService = new SeriesService();

	private PanelPlanoContaCentroCusto panelPlanoContaCentroCusto = new PanelPlanoContaCentroCusto(this,PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR,
			ACESSO_ALTERAR_PLANOCONTAS,ACESSO_ALTERAR_CENTROSCUSTO,Variaveis.filialPadrao);

	// resultados da opção parcelar  
	
	class DadosParcelas {
		protected String stringTitulo;
		protected String stringDataVcto;
		protected String stringDataComp;
		protected String valorTitulo;
		protected int numeroParcela;
		public DadosParcelas(int numeroParcela, String stringDataVcto, String stringDataComp, String valorTitulo) {
			this.numeroParcela = numeroParcela;
			this.stringDataComp = stringDataComp;
			this.stringDataVcto = stringDataVcto;
			this.valorTitulo = valorTitulo;
		}
	}
	/**
	 * Null means the title has no extra parcels. Otherwise salvar writes one additional record per
	 * entry after the main one.
	 */
	private ArrayList<DadosParcelas> arrayDadosParcelas = null;
	
	private String retornoParaPesquisa = "";

	@Override
	public boolean validaCampos() {
		
		// The checks run in screen order, so only the first failing field is reported and focused.
		if (cbxTipo.getSelectedItem() == null || cbxTipo.getSelectedIndex() < 0)  {
			Funcoes.mensagem(this,"Tipo do receber/pagar não selecionado!",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cbxTipo);
			return false;
		} else if (Funcoes.textoVazio(textCodigoSerie.getText()) || textDescricaoSerie.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this,"Série não selecionada para o receber/pagar",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		} else if (cbxTipoCadastro.getSelectedItem() == null || cbxTipoCadastro.getSelectedIndex() < 0) {
			Funcoes.mensagem(this,"Tipo do cadastro não selecionado!",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cbxTipoCadastro);
			return false;
		} else if (Funcoes.textoVazio(textCodigoCadastro.getText()) || textDescricaoCadastro.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this,"Cadastro não selecionado para o lançamento",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		} else if (cbxTipoDocumento.getSelectedItem() == null || cbxTipoDocumento.getSelectedIndex() < 0) {
			Funcoes.mensagem(this,"Tipo do documento não selecionado!",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cbxTipoDocumento);
			return false;
		} else if (Funcoes.textoVazio(textDataDocumento.getText()) || !Funcoes.verificaData(textDataDocumento.getText())) {
			Funcoes.mensagem(this,"Data do documento não é valida",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataDocumento);
			return false;
		} else if (Funcoes.textoVazio(textDataVencimento.getText()) || !Funcoes.verificaData(textDataVencimento.getText())) {
			Funcoes.mensagem(this,"Data de vencimento não é valida",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataVencimento);
			return false;
		} else if (Funcoes.textoVazio(textDataCompetencia.getText()) || !Funcoes.verificaData(textDataCompetencia.getText())) {
			Funcoes.mensagem(this,"Data de competencia não é valida",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataCompetencia);
			return false;
		} else if (Funcoes.textoVazio(textValor.getText())) {
			Funcoes.mensagem(this,"Valor não preenchido",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textValor);
			return false;
		} else {
			
			// ISS due and ISS withheld cannot both be greater than zero. Either one alone, or both
			// zero, passes.
			if (!Funcoes.textoVazio(textIss) && !Funcoes.textoVazio(textIssRetido)) {
				double valorIss = Double.parseDouble(Funcoes.limpaDecimal(textIss.getText()));
				double valorIssRetido = Double.parseDouble(Funcoes.limpaDecimal(textIssRetido.getText()));
				if (valorIss > 0 && valorIssRetido > 0) {
					Funcoes.mensagem(this,"Não é possível informar valor de ISS devido e retido no mesmo título.",JOptionPane.WARNING_MESSAGE);
					ScreenUtil.requisitarFoco(textIss);
					return false;
				}
			}
			
			// The appropriation checks run only after all header fields pass. The plan-of-accounts
			// and cost-center checks apply only to users who have the matching restriction access.
			if (!panelPlanoContaCentroCusto.validarOrigem()) {
				Funcoes.mensagem(this,"Há planos de conta/centros de custo SEM origem informada.",JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (Acesso.getAcesso(ACESSO_PROIBIR_SEM_PLANO_CONTA) && panelPlanoContaCentroCusto.verificaPlanoContaSemApropriacao()) {
				Funcoes.mensagem(this,"O valor do título deve ser apropriado nos planos de conta.",JOptionPane.WARNING_MESSAGE);
				panelPlanoContaCentroCusto.focalizarPlanoContas();
				return false;
			} else if (Acesso.getAcesso(ACESSO_PROIBIR_SEM_CENTRO_CUSTO) && panelPlanoContaCentroCusto.verificaCentroCustoSemApropriacao()) {
				Funcoes.mensagem(this,"O valor do título deve ser apropriado nos centros de custo.",JOptionPane.WARNING_MESSAGE);
				panelPlanoContaCentroCusto.focalizarCentroCusto();
				return false;
			} else if (!panelPlanoContaCentroCusto.validar()) {
				Funcoes.mensagem(this,"O total apropriado nos planos de contas é diferente do valor total do receber/pagar.",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			return true;
		}	
	}

	/** Valida as apropriações tendo em vista os campos configurados como impostos, taxas, etc. */
	private boolean validaApropriacoes() {
		ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
		boolean haApropriacoes = true;

		// When the generate button is visible, every field counts as covered and no further check
		// is made.
		if (buttonGeraApropriacoes.isVisible()) {
			return true;
		}
		
		// Returns true as soon as a positive value has no appropriation of its type. The order is
		// taxa, IRRF, ISS, PIS, CSLL, COFINS, IPI, ICMS, INSS, ISS retido. Zero values never
		// trigger, and false means every positive value is appropriated.
		haApropriacoes = bean.getTaxa() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.Taxa,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getIrrfValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosIRRF,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getIssValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosISS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getPisValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosPIS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getCsllValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosCSLL,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getCofinsValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosCOFINS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getValorIpi() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosIPI,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getValorIcms() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosICMS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		haApropriacoes = bean.getInssValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosINSS,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}

		haApropriacoes = bean.getIssRetidoValor() > 0;
		haApropriacoes = !FinanceiroUtil.haApropriacoes(bean,TiposApropriacao.ImpostosISSRetido,panelPlanoContaCentroCusto) && haApropriacoes;
		if (haApropriacoes) {
			return haApropriacoes;
		}
		
		return false;
	}

	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600400501"));
		setModuloEdita(Long.parseLong("0600400502"));
		setModuloApaga(Long.parseLong("0600400503"));
	}
	
	private void buscaSerie(String codigo) {
		// An empty code clears both fields, so validaCampos then reports the series as not
		// selected.
		if (Funcoes.textoVazio(codigo)) {
			textCodigoSerie.setText("");
			textDescricaoSerie.setText("");
			return;
		}
		try {
			SeriesVO serie = (SeriesVO) seriesService.getVO(Variaveis.filialPadrao,codigo);
			if (serie != null) {
				textCodigoSerie.setText(serie.getCodigo());
				textDescricaoSerie.setText(serie.getDescricao());
			} else {
				textDescricaoSerie.setText("Não cadastrado");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"ReceberPagar:1046");
		}
	}
	
	private void buscaSerie() {
		try {
			// The fields are cleared before the search, so cancelling the dialog leaves no series
			// selected.
			textCodigoSerie.setText("");
			textDescricaoSerie.setText("");
			SeriesVO serie = (SeriesVO) seriesService.pesquisaVO(getTopLevelAncestor(),new SeriesVO(),"Pesquisando séries",true);
			if (serie != null) {
				textCodigoSerie.setText(serie.getCodigo());
				textDescricaoSerie.setText(serie.getDescricao());
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"ReceberPagar:1061");
		}
	}
	
	/**
	 * Same write-and-commit as salvar, but always with mode 1, without parcels and without
	 * clearing the form.
	 */
	public void salvarAlteracoes() {
		if (validaCampos()) {
			ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
			if (bean != null) {
				try {
					service.gravaAutoCopiaSemCommit(bean,1,Variaveis.filialPadrao,getCopiaFiliais());
					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(),e.getMessage(),e.getStackTrace(),"ReceberPagar:salvarAlteracoes");
				}
			}
		}
	}
	
	@Override
	public void salvar() {
		if (validaCampos()) {
			ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
			if (bean != null) {
				try {				
					// The main record is written with mode 0 when the status is 2 and 1 otherwise.
					// Extra parcels are always written with 0.
					service.gravaAutoCopiaSemCommit(bean,getStatus() == 2 ? 0 : 1,Variaveis.filialPadrao,getCopiaFiliais());					
					// Each extra parcel reuses the same bean. Clearing the code makes every write
					// a new record, with only parcel number, due date, competence date and value
					// changed. Dates are parsed as dd/MM/yyyy and the value through limpaDecimal,
					// so "1.234,56" style text is expected.
					if (arrayDadosParcelas != null) {
						for (DadosParcelas aux : arrayDadosParcelas) {
							bean.setCodigo(null);
							bean.setParcela(aux.numeroParcela);
							bean.setDataVencimento(Funcoes.getData("dd/MM/yyyy",aux.stringDataVcto));
							bean.setDataCompetencia(Funcoes.getData("dd/MM/yyyy",aux.stringDataComp));
							bean.setValor(Double.parseDouble(Funcoes.limpaDecimal(aux.valorTitulo)));
							service.gravaAutoCopiaSemCommit(bean,0,Variaveis.filialPadrao,getCopiaFiliais());
						}
					}
					// Holds the code of the last record written (the last parcel when parcels
					// exist), since the bean is reused for every write.
					retornoParaPesquisa = bean.getCodigo().toString();
					// Commit only after the main record and all parcels are written. Any failure
					// rolls back everything, so a partial set of parcels is never kept.
					Conexao.arquivaSQL();
					// The form is cleared and returned to status 1 only after a successful commit.
					// On failure the entered data stays on screen.
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (Exception e1) {}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(),e.getMessage(),e.getStackTrace());
				}
			}
		}
	}
		
	private void controlaBotaoGerarApropriacoes() {
		ReceberPagarBean bean = (ReceberPagarBean) getBeanPreenchido();
		TiposApropriacao aux = null;
		TTextField[] campos = new TTextField[] {textTaxa,
				textIrrf,
				textIss,
				textPis,
				textCsll,
				textCofins,
				textInss,textIssRetido};
		boolean mostrar = false;
		for (int i=0;i<campos.length;i++) {
			TTextField campoOrigem = (TTextField) campos[i];
			if (campoOrigem == textTaxa) {
				aux = TiposApropriacao.Taxa;
			} else if (campoOrigem == textIrrf) {
				aux = TiposApropriacao.ImpostosIRRF;
			} else if (campoOrigem == textIss) {
				aux = TiposApropriacao.ImpostosISS;
			} else if (campoOrigem == textPis) {
				aux = TiposApropriacao.ImpostosPIS;
			} else if (campoOrigem == textCsll) {
				aux = TiposApropriacao.ImpostosCSLL;
			} else if (campoOrigem == textCofins) {
				aux = TiposApropriacao.ImpostosCOFINS;
			} else if (campoOrigem == textInss) {
				aux = TiposApropriacao.ImpostosINSS;
			} else if (campoOrigem == textIpi) {
				aux = TiposApropriacao.ImpostosIPI;
			} else if (campoOrigem == textIcms) {
				aux = TiposApropriacao.ImpostosICMS;
			} else if (campoOrigem == textIssRetido) {
				aux = TiposApropriacao.ImpostosISSRetido;
			}
			// The text is parsed with parseDouble directly, without limpaDecimal, unlike the other
			// numeric fields.
			if (!Funcoes.textoVazio(campoOrigem.getText()) && aux != null && Double.parseDouble(campoOrigem.getText()) > 0) {
				// The button is shown when any positive field has an appropriation configured in
				// either the plan of accounts or the cost centers. The loop stops at the first
				// such field.
				mostrar = FinanceiroUtil.isApropriacaoPlanoContasConfigurada(bean,aux) || mostrar;
				mostrar = FinanceiroUtil.isApropriacaoCentroCustoConfigurada(bean,aux) || mostrar;
				if (mostrar) {
					buttonGeraApropriacoes.setVisible(mostrar);
					return;
				}
			}
		}
		buttonGeraApropriacoes.setVisible(mostrar);
	}
	
	@Override
	public void pressioneiF2() {
		if (textDataDocumento.hasFocus()) {
			buscaDataDocumento();
		} else if (textDataVencimento.hasFocus()) {
			buscaDataVencimento();
		} else if (textDataCompetencia.hasFocus()) {
			buscaDataCompetencia();
		} else if (textDataProcessamento.hasFocus()) {
			buscaDataProcessamento();
		} else if (textCodigoSerie.hasFocus()) {
			buscaSerie();
		} else if (textCodigoCadastro.hasFocus()) {
			buscaCadastro();
		}
	}
}
