/*
 * Swing form for registering cost centers whose account codes are dot-separated, one segment per
 * level, shaped by a configured mask. A parent is chosen by typing a code, by the search button or
 * by F2. The parent's code prefix then sets the child segment mask, the suggested next code and
 * whether the entry is at the last level, the only level that takes an operation type. Focus
 * listeners re-run that last-level check so the operation combo follows the code. Saving validates
 * the fields and the code's uniqueness, builds a CentroCustoBean and writes it through
 * CentroCustoService before Conexao.arquivaSQL is called; deleting is refused while child accounts
 * exist.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.SQLException;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class CentroCusto extends FrmCadPadraoBean
{
	private JLabel labelReduzido = new JLabel("Reduzido:");

	private JLabel labelPai = new JLabel("Pai:");

	private JLabel labelDescricao = new JLabel("Descrição:");

	private JLabel labelConta = new JLabel("Conta:");

	private TTextField textReduzido = new TTextField(5, TTextField.INTEIRO);

	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);

	private TTextField textCodigoPai = new TTextField(5, TTextField.INTEIRO);

	private TTextField textDescricaoPai = new TTextField();

	private TTextField textConta = new TTextField(50, TTextField.TEXTO);

	private TTextField textContaPai = new TTextField(50, TTextField.TEXTO);

	private JButton buttonBuscaPai = new JButton();

	private JLabel labelTipoOperacao = new JLabel("Tipo Operação:");

	/**
	 * The selected item's text is turned into the stored operation by Tipos.getTipoOperacao when
	 * saving, and Tipos.tipoOperacao turns it back into text when loading.
	 */
	private JComboBox comboTipoOperacao = ComponenteFactory.novoJComboBox(new String[] { "Adição", "Subtração" });

	/**
	 * Holds the reduzido of the last saved record, read by getRetornoParaPesquisa together with
	 * the column name from getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";

	public CentroCusto()
	{
		this.setName("CentroCusto");
		this.setLabelDescricao("Cadastro de centros de custo");
		this.setLabelFormulario("Cadastro de centros de custo");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/centro_custo.jpg"));

		textReduzido.setPreferredSize(new Dimension(60, 20));
		textReduzido.setName("textReduzido");
		textReduzido.setMinimumSize(new Dimension(60, 20));

		textDescricao.setPreferredSize(new Dimension(370, 20));
		textDescricao.setName("textDescricao");
		textDescricao.setMinimumSize(new Dimension(370, 20));

		textCodigoPai.setPreferredSize(new Dimension(60, 20));
		textCodigoPai.setName("textCodigoPai");
		textCodigoPai.setMinimumSize(new Dimension(60, 20));
		// Leaving the parent field looks up the typed code, or clears the parent when the field is
		// empty. The operation combo is then enabled only if the combined code reaches the last
		// level.
		textCodigoPai.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Valida o Pai, se foi digitado
				buscaPai(textCodigoPai.getText());

				// O tipo de operação só se aplica a contas do último nível
				if (validaUltimoNivel() == true)
				{
					comboTipoOperacao.setEnabled(true);
				} else
				{
					comboTipoOperacao.setEnabled(false);
				}
			}
		});

		comboTipoOperacao.setName("comboTipoOperacao");

		buttonBuscaPai.setFocusable(false);
		buttonBuscaPai.setName("buttonBuscaPai");
		buttonBuscaPai.setText("");
		buttonBuscaPai.setPreferredSize(new Dimension(20, 20));
		buttonBuscaPai.setMinimumSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonBuscaPai);
		// The button opens the search dialog instead of looking up a typed code; the same
		// last-level check follows.
		buttonBuscaPai.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buscaPai();
				// O tipo de operação só se aplica a contas do último nível
				if (validaUltimoNivel() == true)
				{
					comboTipoOperacao.setEnabled(true);
				} else
				{
					comboTipoOperacao.setEnabled(false);
				}
			}
		});

		textDescricaoPai.setPreferredSize(new Dimension(290, 20));
		textDescricaoPai.setName("textDescricaoPai");
		textDescricaoPai.setMinimumSize(new Dimension(290, 20));
		textDescricaoPai.setEditable(false);
		textDescricaoPai.setFocusable(false);

		textConta.setPreferredSize(new Dimension(100, 20));
		textConta.setName("textConta");
		textConta.setMinimumSize(new Dimension(100, 20));
		textConta.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				// Only an empty code triggers the mask rebuild and the next-code suggestion, so a
				// code already typed or loaded is not overwritten on each focus.
				if (Funcoes.textoVazio(textConta.getText()))
				{
					montaMascara();
					verificaProximaConta();
					// O tipo de operação só se aplica a contas do último nível
					if (validaUltimoNivel() == true)
					{
						comboTipoOperacao.setEnabled(true);
					} else
					{
						comboTipoOperacao.setEnabled(false);
					}
				}
			}
		});

		textContaPai.setPreferredSize(new Dimension(60, 20));
		textContaPai.setName("textContaPai");
		textContaPai.setMinimumSize(new Dimension(60, 20));
		textContaPai.setEditable(false);
		textContaPai.setFocusable(false);

		comboTipoOperacao.setPreferredSize(new Dimension(100, 20));
		comboTipoOperacao.setMinimumSize(new Dimension(100, 20));
		// The check runs again on focus because the code fields may have changed since the combo
		// was last enabled or disabled.
		comboTipoOperacao.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				// O tipo de operação só se aplica a contas do último nível
				if (validaUltimoNivel() == true)
				{
					comboTipoOperacao.setEnabled(true);
				} else
				{
					comboTipoOperacao.setEnabled(false);
				}
			}
		});

		// Fields sit in a GridBag of five rows anchored top-left; the code row puts the read-only
		// parent prefix beside the child segment field.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Começa na Coluna zero
		c.gridx = 0;

		// Primeira Linha
		c.gridy = 0;

		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(1, 0, 1, 0);
		painelCentral.add(labelReduzido, c);
		c.gridx++;
		painelCentral.add(textReduzido, c);
		textReduzido.setName("textReduzido");

		// Segunda Linha
		c.gridy++;
		c.gridx = 0;

		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelPai, c);
		c.gridx++;
		painelCentral.add(textCodigoPai, c);
		c.gridx++;
		painelCentral.add(buttonBuscaPai, c);
		c.gridx++;
		painelCentral.add(textDescricaoPai, c);

		// Terceira Linha
		c.gridy++;
		c.gridx = 0;

		c.gridwidth = 1;
		painelCentral.add(labelDescricao, c);
		c.gridx++;

		c.gridwidth = 3;
		painelCentral.add(textDescricao, c);

		// Quarta Linha
		c.gridy++;
		c.gridx = 0;

		painelCentral.add(labelConta, c);
		c.gridx++;

		c.gridwidth = 1;
		painelCentral.add(textContaPai, c);

		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(textConta, c);

		// Quinta Linha
		c.gridy++;
		c.gridx = 0;

		c.gridwidth = 1;
		painelCentral.add(labelTipoOperacao, c);
		c.gridx++;

		c.gridwidth = 3;
		painelCentral.add(comboTipoOperacao, c);

		c.gridy++;
		c.gridx = 0;

		c.gridwidth = 4;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// This empty panel has full weights and takes the spare space, so the rows stay packed in
		// the top-left corner.
		painelCentral.add(new JPanel(), c);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

		service = new CentroCustoService();

		controlaCampos();
	}

	@Override
	protected void controlaCampos()
	{
		// Reduzido is never editable. Description, code and operation open only in status 2 or 3,
		// and the parent can be chosen only in status 2.
		textReduzido.setEnabled(false);
		textDescricao.setEnabled((getStatus() == 3) || (getStatus() == 2));
		textCodigoPai.setEnabled(getStatus() == 2);
		textConta.setEnabled((getStatus() == 3) || (getStatus() == 2));
		comboTipoOperacao.setEnabled((getStatus() == 3) || (getStatus() == 2));
		buttonBuscaPai.setEnabled(getStatus() == 2);
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido()
	{
		CentroCustoBean bean = new CentroCustoBean();

		FilialVO filial = new FilialVO();

		// Variaveis.filialPadrao must parse as an integer, or NumberFormatException leaves this
		// method.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		// The reduzido is read from the field only in status 3; in other statuses the bean leaves
		// it unset.
		if (getStatus() == 3)
		{
			bean.setReduzido(Integer.parseInt(textReduzido.getText()));
		}

		// Conta
		String conta = textContaPai.getText();

		// The full code is the parent prefix, a dot and the child segment: "1.02" and "006" give
		// "1.02.006". With no parent it is the segment alone.
		if (conta.trim().length() > 0)
		{
			conta += ".";
		}

		conta += textConta.getText();

		// Nivel
		int nivel = 0;

		// The level counts dot-separated segments on both sides: "1.02" adds 2 and "006" adds 1,
		// giving 3.
		if (Funcoes.textoVazio(textContaPai.getText()) == false)
		{
			nivel += textContaPai.getText().split("\\.").length;
		}

		if (Funcoes.textoVazio(textConta.getText()) == false)
		{
			nivel += textConta.getText().split("\\.").length;
		}

		// Carrega o Bean
		bean.setFilial(filial);

		bean.setDescricao(textDescricao.getText());
		bean.setConta(conta);
		bean.setNivel(nivel);

		// The operation is stored only for a last-level code with a selection; other levels leave
		// it unset.
		if ((comboTipoOperacao.getSelectedIndex() >= 0) && (validaUltimoNivel() == true)) 
		{
			bean.setOperacao(Tipos.getTipoOperacao(comboTipoOperacao.getSelectedItem().toString()));
		}

		// The parent id is set only when the lookup found the parent. validaPai writes "Não
		// cadastrado" into the description when the code was not found, and that marker stops the
		// id from being set.
		if ((Funcoes.textoVazio(textCodigoPai.getText()) == false) && (textDescricaoPai.getText().equalsIgnoreCase("Não cadastrado") == false))
		{
			bean.setPai(Integer.parseInt(textCodigoPai.getText()));
		}

		return bean;
	}

	@Override
	protected String getCopiaFiliais()
	{
		return ParametrosGerais.getCopiaCentroCusto();
	}

	@Override
	protected void limparCampos()
	{
		textReduzido.setText("");
		textDescricao.setText("");
		textCodigoPai.setText("");
		textDescricaoPai.setText("");
		textConta.setText("");
		textContaPai.setText("");
		// Dropping the formatter lets the next entry build a mask for the level its own parent
		// gives.
		textConta.setFormatterFactory(null);
		// Index -1 means no operation, which validaCampos rejects once the code reaches the last
		// level.
		comboTipoOperacao.setSelectedIndex(-1);
	}

	@Override
	protected AbstractThreadBean pesquisar()
	{
		try
		{
			// Returns null when the search yields no record; a failure shows the error and also
			// ends in null.
			AbstractThreadVO vo = service.pesquisaVO(this.getTopLevelAncestor(), new CentroCustoVO(), "Pesquisando Centros de Custo", false);
			if (vo == null)
			{
				return null;
			}

			return (CentroCustoBean) service.voToBean((CentroCustoVO) vo, CentroCustoBean.class);
		} catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CentroCusto:233");
		}

		return null;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean)
	{
		CentroCustoBean centroBean = (CentroCustoBean) bean;

		// Reduzido
		textReduzido.setText(Integer.toString(centroBean.getReduzido()));

		// Pai
		if (centroBean.getPai() != null)
		{
			textCodigoPai.setText(centroBean.getPai().toString());
			// Looking up the parent fills textContaPai, which montaMascara below needs to pick the
			// child mask, so this lookup must run first.
			buscaPai(Integer.toString(centroBean.getPai()));
		}

		// montaMascara clears textConta, so the loaded code is written only after it.
		montaMascara();

		// Descrição
		textDescricao.setText(centroBean.getDescricao());

		// Conta
		String conta = centroBean.getConta();

		// The code is split at its last dot: "1.02.006" puts "1.02" into the parent prefix and
		// passes "006" through the formatter's setValue into the child field.
		if (conta.indexOf(".") >= 0)
		{
			textContaPai.setText(conta.substring(0, conta.lastIndexOf(".")));
			textConta.setValue(conta.substring(conta.lastIndexOf(".") + 1, conta.length()));
		} else
		{
			textConta.setText(conta);
		}

		if (centroBean.getOperacao() != null)
		{
			comboTipoOperacao.setSelectedItem(Tipos.tipoOperacao(centroBean.getOperacao()));
		}
	}

	@Override
	public boolean validaCampos()
	{
		if (Funcoes.textoVazio(textDescricao.getText()))
		{
			Funcoes.mensagem(this, "Descrição da conta não preenchida!", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}

		if (Funcoes.textoVazio(textConta.getText()))
		{
			Funcoes.mensagem(this, "Conta não definida!", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textConta);
			return false;
		}

		// At the last level an operation is required; the combo takes focus only if it can.
		if ((validaUltimoNivel() == true) && (comboTipoOperacao.getSelectedIndex() < 0))
		{
			// Erro na seleção do tipo de operação
			Funcoes.mensagem(this, "Selecione um tipo de operação para o Centro de Custo.", JOptionPane.WARNING_MESSAGE);

			if (comboTipoOperacao.isFocusable())
			{
				comboTipoOperacao.grabFocus();
			}
			return false;
		}

		// validaConta runs last because it queries the service and may show its own message.
		if ((!Funcoes.textoVazio(textDescricao.getText())) && (!Funcoes.textoVazio(textConta.getText())) && validaConta())
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public void defineAcessos()
	{
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600300401"));
		setModuloEdita(Long.parseLong("0600300402"));
		setModuloApaga(Long.parseLong("0600300403"));
	}

	public static long getModuloAcesso()
	{
		return Long.parseLong("0600300400");
	}

	public void editar()
	{
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	public void novo()
	{
		super.novo();
		// A new entry starts at the parent field, because the parent decides the child mask and
		// the next code.
		ScreenUtil.requisitarFoco(textCodigoPai);
	}

	private boolean validaConta()
	{
		boolean retorno = true;

		try
		{
			String conta = textContaPai.getText().trim();

			if (!Funcoes.textoVazio(conta))
			{
				conta += ".";
			}

			conta += textConta.getText().trim();

			if (!Funcoes.textoVazio(textReduzido.getText()))
			{
				// When a reduzido is present, the stored record is fetched; if its code is
				// unchanged, the duplicate and children checks are skipped.
				CentroCustoVO vo = (CentroCustoVO) service.getVO(textReduzido.getText());

				// Se a conta não foi alterada então ela é valida
				if ((vo != null) && (vo.getConta().equalsIgnoreCase(conta)))
				{
					return true;
				}
			}

			// Any other code already in use is rejected.
			if (((CentroCustoService) service).contaExiste(conta) == true)
			{
				Funcoes.mensagem(this, "Conta já cadastrada.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textConta);
				retorno = false;
			}

			else
			{
				// Otherwise an existing record that has children cannot take a new code.
				if ((Funcoes.textoVazio(textReduzido.getText()) == false) && (((CentroCustoService) service).contaExisteFilhos(textReduzido.getText()) == true))
				{
					Funcoes.mensagem(this, "Conta possui filhos e não pode ser alterada.", JOptionPane.WARNING_MESSAGE);
					retorno = false;
				}
			}
		} catch (Exception e)
		{
			// Any service error counts as invalid, so saving stops.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CentroCusto:239");
			retorno = false;
		}

		return retorno;
	}

	@Override
	public void excluir()
	{
		// The record to delete is picked in the search dialog and shown on the form before the
		// confirmation.
		AbstractThreadBean bean = pesquisar();

		if (bean != null)
		{
			preencherCampos(bean);

			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
			{
				try
				{
					String conta = Integer.toString(((CentroCustoBean) bean).getReduzido());

					// Deletion is refused while child accounts depend on this reduzido.
					boolean retorno = ((CentroCustoService) service).contaExisteFilhos(conta);

					if (retorno == true)
					{
						Funcoes.mensagem(this, "Conta não pode ser excluida, poís existem contas filhas dependentes.", JOptionPane.WARNING_MESSAGE);
						limparCampos();
						return;
					} else
					{
						// The delete is written without commit to this filial, using the copy
						// setting from getCopiaFiliais, and then Conexao.arquivaSQL is called. On
						// any exception Conexao.anulaSQL is tried, and its own failure is ignored.
						service.gravaAutoCopiaSemCommit(bean, AbstractThreadService.DELETE, Variaveis.filialPadrao, getCopiaFiliais());
						Conexao.arquivaSQL();
					}
				} catch (Exception e)
				{
					try
					{
						Conexao.anulaSQL();
					} catch (SQLException e1)
					{
					}

					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "CentroCusto:364");
				}
			}

			// Fields are cleared whether the deletion was declined, failed or succeeded.
			limparCampos();
		}
	}

	private void buscaPai(String codigo)
	{
		// An empty code clears the parent, which turns the entry into a first-level code.
		if (Funcoes.textoVazio(codigo))
		{
			// Limpando o campo Pai
			textCodigoPai.setText("");
			textDescricaoPai.setText("");
			textContaPai.setText("");

			return;
		}

		CentroCustoVO pai;

		try
		{
			// Looks up by filial and code; a null result goes to validaPai, which marks the parent
			// as not registered.
			pai = (CentroCustoVO) ((CentroCustoService) service).getVO(Variaveis.filialPadrao, codigo);

			validaPai(pai);
		} catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CentroCusto:358");
		}
	}

	private void buscaPai()
	{
		CentroCustoVO pai;

		try
		{
			// Limpando o campo Pai
			textCodigoPai.setText("");
			textDescricaoPai.setText("");

			// If the dialog returns null, validaPai marks the parent as not registered and clears
			// the prefix.
			pai = (CentroCustoVO) ((CentroCustoService) service).pesquisaVO(this.getTopLevelAncestor(), new CentroCustoVO(), "Pesquisando centros de custo", false);

			validaPai(pai);
		} catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CentroCusto:395");
		}
	}

	private void validaPai(CentroCustoVO pai)
	{
		try
		{
			if (pai != null)
			{
				// Validação, pois a conta do último nível não pode ter conta pai

				int sP = pai.getConta().split("\\.").length; // Qtd de tokens da conta pai
				// A parent whose code already has as many segments as the mask is at the last
				// level and cannot have children. For example, with mask "#.##.###" a parent
				// "1.02.006" (3 segments) is rejected. This also keeps getMascaraFilho's index
				// inside the mask.
				int sM = ParametrosGerais.getMascaraCentroCusto().split("\\.").length; // Qtd de tokens da máscara

				if (sP == sM)
				{
					Funcoes.mensagem(this, "Conta do Último Nivel não pode ser pai!", JOptionPane.WARNING_MESSAGE);
					textCodigoPai.setText("");
					textDescricaoPai.setText("");
					textContaPai.setText("");
					ScreenUtil.requisitarFoco(textCodigoPai);

					return;
				}

				textCodigoPai.setText(pai.getReduzido().toString());
				textDescricaoPai.setText(pai.getDescricao());
				textContaPai.setText(pai.getConta());

				CentroCustoBean p = (CentroCustoBean) service.voToBean(pai, CentroCustoBean.class);
				String mascara = ParametrosGerais.getMascaraCentroCusto();
				// The child field stays disabled when the parent's stored level equals the mask's
				// segment count.
				textConta.setEnabled((p.getNivel() != mascara.split("\\.").length));
			} else
			{
				// getBeanPreenchido checks for this marker and then skips setting the parent id.
				textDescricaoPai.setText("Não cadastrado");
				textContaPai.setText("");
			}
		} catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CentroCusto:358");
		}
	}

	private void montaMascara()
	{
		// The text and the previous formatter are removed first, so the mask for the current level
		// starts empty.
		textConta.setText("");
		textConta.setFormatterFactory(null);

		try
		{
			textConta.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(getMascaraFilho())));
		} catch (ParseException e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CentroCusto:417");
		}
	}

	private void verificaProximaConta()
	{
		CentroCustoVO centro = null;
		String maskConta = getMascaraFilho();
		// The value passed as nivel is the full code's character count. Parent "1.02" (4) plus
		// mask "###" (3) plus one for the dot gives 8, matching codes like "1.02.005"; with no
		// parent it is the mask length alone.
		int nivel = textContaPai.getText().length() + maskConta.length();

		if (Funcoes.textoVazio(textContaPai.getText()) == false)
		{
			nivel++;
		}

		try
		{
			centro = ((CentroCustoService) service).getMaiorConta(textContaPai.getText(), Integer.toString(nivel));
		} catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CentroCusto:461");
		}

		int proximaConta = 1;
		String conta = "";

		// The next code is the highest existing last segment plus one, zero-padded to the mask
		// length: highest "1.02.005" gives "006". When no code exists or the lookup failed, centro
		// is null and the result is "001".
		if (centro != null)
		{
			conta = centro.getConta();

			conta = conta.substring(conta.lastIndexOf(".") + 1);

			proximaConta += Integer.parseInt(conta);
		}

		conta = Funcoes.preencheZero(proximaConta, getMascaraFilho().length());

		textConta.setText(conta);
	}

	/**
	 * Picks the mask segment for the level below the parent. With no parent code it takes segment
	 * 0; a parent "1.02" (2 segments) takes segment 2, which is "###" in "#.##.###".
	 */
	public String getMascaraFilho()
	{
		String mascara = ParametrosGerais.getMascaraCentroCusto();
		String[] niveis = mascara.split("\\.");

		String mask = "";

		if (Funcoes.textoVazio(textCodigoPai.getText()))
		{
			mask = niveis[0];
		} else
		{
			String[] niveisPai = textContaPai.getText().split("\\.");
			mask = niveis[niveisPai.length];
		}

		return mask;
	}

	@Override
	public void pressioneiF2()
	{
		// F2 opens the parent search only while the parent code field has focus.
		if (textCodigoPai.hasFocus())
		{
			buscaPai();
		}
	}

	private boolean validaUltimoNivel()
	{
		// Returns true when the parent prefix plus the child segment has as many segments as the
		// mask. An empty code with no parent still splits into one segment, so with a one-segment
		// mask it counts as the last level.
		String centro = textContaPai.getText();

		if (Funcoes.textoVazio(centro) == false)
		{
			centro += ".";
		}
		centro += textConta.getText();

		int sP = centro.split("\\.").length; // Qtd de tokens da conta
		int sM = ParametrosGerais.getMascaraCentroCusto().split("\\.").length; // Qtd de tokens da máscara

		return (sP == sM);
	}

	@Override
	public String getRetornoParaPesquisa()
	{
		return retornoParaPesquisa;
	}

	@Override
	public void salvar(boolean limparCampos)
	{
		if (validaCampos())
		{
			AbstractThreadBean bean = getBeanPreenchido();
			if (bean != null)
			{
				try
				{
					// The write mode is 0 in status 2 and 1 otherwise. The reduzido is read from
					// the bean after the write and kept for getRetornoParaPesquisa.
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());

					retornoParaPesquisa = ((CentroCustoBean) bean).getReduzido().toString();

					Conexao.arquivaSQL();

					if (limparCampos)
					{
						limparCampos();
						// Status 1 followed by controlaCampos disables the editing fields again,
						// because they open only in status 2 or 3.
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e)
				{
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:86");
				}
			}
		}
	}

	@Override
	public String getCampoRetornoParaPesquisa()
	{
		// Column name that goes with the value held in retornoParaPesquisa.
		return "ccu_reduzido";
	}
}
