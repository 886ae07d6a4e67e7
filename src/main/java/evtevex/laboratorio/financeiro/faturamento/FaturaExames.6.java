package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.financeiro.util.NotaFiscalFatura;
import evtevex.laboratorio.util.faturamento.EditorDadosFaturamento;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.ImprimirFatura;
import evtevex.laboratorio.util.faturamento.ImprimirResumoFatura;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.service.financeiro.FaturaService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class FaturaExames extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {
	protected final JPanel panelDireitoExames = new JPanel();
	/*
	 * componentes para imprimir fatura
	 */
	private final JButton buttonImprimir = new JButton("Imprimir ▼");
	/*
	 * componentes de filtro
	 */
	private final CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao); 
	/*
	 * popup menu
	 */
	private final JMenuItem itemImprimirFatura = ComponenteFactory.novoJMenuItem(menuImprimir, "Fatura", this);
	private final JMenuItem itemImprimirNota = ComponenteFactory.novoJMenuItem("Nota fiscal", this);
	/*
	 * Valores
	 */
	    private int codigoFatura = -1;
	protected boolean faturaSalva = false;
	private boolean imprimirAgrupada = false;
    // verifica se a fatura foi conferida
    private boolean faturaConferida = false;;
    private boolean notaFiscalAssociada = false;
    private boolean executandoBusca = false;
    protected String codigoConvenio = null;

    /**
     * Parsing drops the leading zero, so "0600200117" becomes 600200117.
     */
    private static final Long ACESSO_SUBSTITUIR_GUIAS_REPLICACAO = Long.parseLong("0600200117");
    private static final Long ACESSO_PERMITIR_VARIOS_PACIENTES = Long.parseLong("0600200118");

    @Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == itemImprimirFatura) {
			imprimirFatura(imprimirAgrupada);
		} else if(e.getSource() == itemImprimirNota) {
			imprimirNota();
		}
	}
	private void imprimirFatura(boolean agrupar) {

		// salva antes de imprimir
		if(!faturaSalva) {
			int resp = Funcoes.mensagem(this, "A impressão salvará a(s) fatura(s) automaticamente.\nDeseja continuar?", 4); 
			// A response of 1 aborts. Nothing is saved and the button state is left untouched.
			if(resp == 1) { return; }
			faturaSalva = salvar();
			if(!faturaSalva) { return; }

			// After the first save, checkboxes are hidden and unselected exams are dropped, so the
			// table shows only what was saved.
			if(codigoFatura > -1) {
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
				FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
				FuncoesGerais.repaintTabela(panelDireitoExames);
			}
			controlaCampos();
		}

		// The button is disabled while generating so repeated clicks cannot start another print.
		buttonImprimir.setEnabled(false);
		if(faturaSalva && codigoFatura > -1) {
			SplashMensagem telaEspera = SplashMensagem.getInstancia(this);
			try {
				int convenio = -1;
				// The compact form takes the convênio from its own selection. Otherwise the first
				// numeric entry of the convênio filter is used. With neither, printing is refused.
				if (this instanceof FaturaExamesCompacta) {
					convenio = ( (FaturaExamesCompacta) this).getConvenio().getCodigo();
				}
				else {
					if (itemConvenio.getSelecionados(0).length > 0 && Funcoes.isNumeric(itemConvenio.getSelecionados(0)[0])) {
						convenio = Integer.parseInt(itemConvenio.getSelecionados(0)[0]);
					}
				}
				if(convenio > -1) {
					telaEspera.mostrar("Gerando visualização da fatura. Aguarde..."); 
					// When the convênio is set up for it, the summary is printed before the full
					// fatura.
					if (ConvenioUtil.isImprimirResumoFatura(Variaveis.filialPadrao, String.valueOf(convenio))) {
						ImprimirResumoFatura.imprimir(codigoFatura, convenio, this instanceof FaturaExamesCompacta);
					}
					ImprimirFatura.imprimir(codigoFatura, convenio, agrupar, this instanceof FaturaExamesCompacta);
				} else {
					Funcoes.mensagem(this, "Nenhum convênio foi selecionado para imprimir", 2); 
				}
			}
			catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames"); 
			}
			finally {
				// The wait screen is hidden even when printing throws.
				telaEspera.apagar();
			}
		}
		buttonImprimir.setEnabled(true);
	}

	// metodo para imprimir uma nota fiscal
	private void imprimirNota() {
		// Stops here if a nota was already emitted for this fatura. While codigoFatura is -1, no
		// check is made and the flow goes on.
		Statement st_ = Conexao.getStatement();
		boolean notaImpressa = false;
		try {
			String nota = null;
			if (codigoFatura > -1) {
				nota = FuncoesGerais.validaNotaFiscalEmitida(st_, Variaveis.filialPadrao, String.valueOf(codigoFatura), "");
			}
			if (!Funcoes.textoVazio(nota)) {
				Funcoes.mensagem(this, "Nota fiscal já emitida com o número " + String.valueOf(nota), 2);
				notaImpressa = true;
			}
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames: 1319"); 
		}
		finally {
			Conexao.fecharStatement(st_);
		}
		if (notaImpressa) {
			return;
		}

		// salva antes de imprimir
		if (!faturaConferida) {
			int resp = Funcoes.mensagem(this, "Salvar/Imprimir a Nota Fiscal conferirá a(s) fatura(s) automaticamente.\nDeseja continuar?", 4);
			if (resp == 1) { return; }
			if (!faturaSalva) {
				faturaSalva = salvar();
				if (!faturaSalva) { return; }
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
				FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
				FuncoesGerais.repaintTabela(panelDireitoExames);
			}
			controlaCampos();
		}

		buttonImprimir.setEnabled(false);
		if (faturaSalva && codigoFatura > -1) {

			NotaFiscalFatura f = NotaFiscalFatura.novainstancia(getTopLevelAncestor());
			LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

			// The last row of the fatura model must be the DadosTotalGeral total row. Without a
			// model or that row, no dialog is opened and the note total is never read.
			if (linhas == null || !(linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral)) {
				return;
			}

			DadosTotalGeral dados = (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
			// The convênio defaults to codigoConvenio. The first filter selection overrides it
			// when that selection is numeric. Non-numeric values leave -1.
			int convenio = Funcoes.isNumeric(codigoConvenio) ? Integer.parseInt(codigoConvenio) : -1;

			if (itemConvenio.getSelecionados(0) != null && itemConvenio.getSelecionados(0).length > 0 && Funcoes.isNumeric(itemConvenio.getSelecionados(0)[0])) {
				convenio = Integer.parseInt(itemConvenio.getSelecionados(0)[0]);
			}

			f.setFaturaAtual(String.valueOf(codigoFatura), Funcoes.formataData(new Date()), Funcoes.formataDecimal(dados.getTotal().doubleValue()));
			f.setVisible(true);

			if (f.getOK()) {
				String[] faturas = {String.valueOf(codigoFatura)};
				Double total = dados.getTotal().doubleValue();
				boolean[] conferidas = null;
				if (f.getOpcaoSelecionada() == 2) {
					faturas = f.getFaturasSelecionadas();
					// This array lines up with faturas by index, so conferidas[i] is the state of
					// faturas[i].
					conferidas = new boolean[faturas.length];
					FaturaService serviceFatura = new FaturaService();
					try {
						for (int i = 0; i < faturas.length; i++) {
							conferidas[i] = serviceFatura.isFaturaConferida(Variaveis.filialPadrao, faturas[i]);
						}
					}
					catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível buscar a situação das faturas.\n" + e.getMessage(), e.getStackTrace(), "ConferenciaFatura: imprimiNota");
						return;
					}
					// Total starts at zero and stays zero if the query fails. If no fatura
					// matches, SUM gives NULL, which getDouble reads as 0.
					total = 0.0;
					StringBuilder buf = new StringBuilder();
					for (String s: faturas) {
						if (buf.length() > 0) { buf.append(", "); }
						buf.append(s);
					}
					String tmp = buf.toString();
					buf.setLength(0);
					// Each fatura's total is exames + materiais + adicional + despcobranca, plus
					// acréscimo and minus desconto as percentages of exames + materiais. For
					// example, 100 + 50 + 10 + 5 with 10% acréscimo and 4% desconto gives 165 + 15
					// − 6 = 174. Cancelled faturas are left out of the sum.
					buf.append("select sum(fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100)) as total from fatura fat "); 
					buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao); 
					buf.append(" and fat_codigo in (").append(tmp).append(")");
					buf.append(" and fat.fat_datacancelamento is null ");
					Statement st = Conexao.getStatement();
					try {
						ResultSet rs = Conexao.executeQuery(st, buf);
						if (rs.next()) {
							total = rs.getDouble("total");
						}
					}
					catch (Exception e) {
						ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FaturaExames: 1354");
					}
					finally {
						Conexao.fecharStatement(st);
					}
				}
				else {
					try {
						conferidas = new boolean[1];
						conferidas[0] = (new FaturaService()).isFaturaConferida(Variaveis.filialPadrao, faturas[0]);
					}
					catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível buscar a situação das faturas.\n" + e.getMessage(), e.getStackTrace(), "ConferenciaFatura: imprimiNota");
						return;
					}
				}

				DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia((Window) getTopLevelAncestor(), false, null);
				NotaFiscalSaida nota = null;
				if (dialogNota != null) {
					nota = dialogNota.getNotaFiscalSaida();
				}

				if (nota != null) {
					nota.setFilial(Variaveis.filialPadrao);
					nota.setAcessos(600200112L, 600200113L);
					nota.setDataEmissao(new Date());
					nota.setCadastro("O", String.valueOf(convenio)); 
					nota.setSubTotal(total);
					nota.setFaturasRelacionadas(faturas);
					nota.setFaturasConferidas(conferidas);
					dialogNota.setVisible(true);
				}
			}

		}
		buttonImprimir.setEnabled(true);

		// atualiza a situação de conferência e de nota fiscal da fatura
		if (codigoFatura > -1) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select fat.fat_dtconferencia "); 
			buf.append("       ,nfi.nfi_situacao "); 
			buf.append("   from fatura fat "); 
			buf.append("   left join faturanotafiscal fnf on fat.fil_codigo = fnf.fil_codigo and fat.fat_codigo = fnf.fat_codigo "); 
			buf.append("   left join notafiscal nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo "); 
			buf.append("                    and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) "); 
			buf.append("                     or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("') ) ) "); 
			buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao); 
			buf.append("    and fat.fat_codigo = ").append(codigoFatura); 
			Statement st = Conexao.getStatement();
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					if (rs.getString("fat_dtconferencia") != null) { 
						faturaConferida = true;
					}
					else {
						faturaConferida = false;
					}
					if (rs.getString("nfi_situacao") != null) { 
						notaFiscalAssociada = true;
					}
					else {
						notaFiscalAssociada = false;
					}
				}
				else {
					faturaConferida = false;
					notaFiscalAssociada = false;
				}
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
			finally {
				Conexao.fecharStatement(st);
			}
		}

		controlaCampos();
	}

	/**
	 * Reuses the given bean, or creates one when it is null. Every percentage and value is zeroed
	 * and the document number and code are cleared, so nothing from earlier use carries over.
	 */
	private ReceberPagarBean getReceberPagarBasicoComissao(ReceberPagarBean recpag) {
		if (recpag == null) {
			recpag = new ReceberPagarBean();
		}
		recpag.setSituacao("A");
		recpag.setDataHora(new Date());
		recpag.setTipo("P");
		recpag.setTipoDocumento("D");
		recpag.setTipoJuro("V");
		// inicializa zerando todos os outros
		recpag.setPercentualMulta(0.0);
		recpag.setPercentualDesconto(0.0);
		recpag.setPercentualAcrescimo(0.0);
		recpag.setIrrfPercentual(0.0);
		recpag.setIssPercentual(0.0);
		recpag.setPisPercentual(0.0);
		recpag.setCsllPercentual(0.0);
		recpag.setCofinsPercentual(0.0);
		recpag.setInssPercentual(0.0);
		recpag.setValorMulta(0.0);
		recpag.setValorDesconto(0.0);
		recpag.setValorAcrescimo(0.0);
		recpag.setTaxa(0.0);
		recpag.setIrrfValor(0.0);
		recpag.setIssValor(0.0);
		recpag.setPisValor(0.0);
		recpag.setCsllValor(0.0);
		recpag.setCofinsValor(0.0);
		recpag.setInssValor(0.0);
		recpag.setPercentualJuro(0.0);
		recpag.setValorJuro(0.0);
		recpag.setNumeroDocumento(null);
		recpag.setCodigoDocumento(null);
		recpag.setDataProcessamento(new Date());
		recpag.setTipoCadastro("R"); 
		return recpag;
	}


	// buscando se o laboratorio possui filiais de faturamento
	private static String buscaFiliaisFatura() {
		List<String> listaFiliais = new ArrayList<>();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = Conexao.executeQuery(st, " select distinct(fil_codfat) from filialfatura where fil_codigo = " + Variaveis.filialPadrao);  
			listaFiliais.add(Variaveis.filialPadrao);
			// tras todas as filiais que pertencem ao grupo desta filial
			while (rs.next()) {
				listaFiliais.add(rs.getString("fil_codfat")); 
			}
		}
		catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "FaturaExames"); 
		}
		finally {
			Conexao.fecharStatement(st);
			Conexao.fecharResultSet(rs);
		}

		return StringUtil.implode(listaFiliais, ", "); 
	}

	/**
	 * executandoBusca lets controlaCampos lock fields while the search thread runs and unlock them
	 * when it finishes.
	 */
	@Override
	public void threadIniciada(EventObject e) {
		executandoBusca = true;
		controlaCampos();
	}
	@Override
	public void threadFinalizada(EventObject e) {
		executandoBusca = false;
		controlaCampos();
	}

	public static Long getAcessoSubstituirGuiasReplicacao() {
		return ACESSO_SUBSTITUIR_GUIAS_REPLICACAO;
	}

	public static Long getAcessoPermitirFiltrarVariosPaciente() {
		return ACESSO_PERMITIR_VARIOS_PACIENTES;
	}

}
