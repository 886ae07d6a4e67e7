/*
 * Swing form for creating, editing, deleting and looking up route records, each with a code, a
 * description and a person in charge. It is built on FrmCadPadraoBean, and all persistence goes
 * through RotaService. Saving validates the fields, turns them into a RotaBean stamped with the
 * default branch, writes it and then commits with Conexao.arquivaSQL, or rolls back with
 * Conexao.anulaSQL if anything fails. Deleting first runs the same lookup as pesquisar, then
 * confirms on the event thread. After a save, the saved code is kept and handed back through
 * getRetornoParaPesquisa, paired with the column rot_codigo.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.convenio.RotaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.RotaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.RotaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

public class Rota extends FrmCadPadraoBean {

	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private JLabel labelResponsavel = new JLabel("Responsável:");
	
	private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
	private TTextField textResponsavel = new TTextField(100);
	
	/**
	 * Holds the record chosen in excluir until the queued confirmation task has run. That task
	 * reads it and sets it back to null.
	 */
	RotaBean beanDelete = null;
	
	/**
	 * Code of the last saved route, as text. It is empty until a save succeeds, and limparCampos
	 * does not reset it.
	 */
	private String retornoParaPesquisa = "";
	
	@Override
	public void defineAcessos() {
		// Reuses the static id, so the same value is available without an instance of the form.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101700401"));
		setModuloEdita(Long.parseLong("0101700402"));
		setModuloApaga(Long.parseLong("0101700403"));
	}
	
	public static long getModuloAcesso() {
		return Long.parseLong("0101700400");
	}	

	public Rota() {
		setName("Rota");
		setLabelDescricao("Cadastro de rotas para recebimento de materiais");
		setLabelFormulario("Cadastro de rotas");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_tab_preco.jpg"));
		
		textCodigo.setName("textCodigo");
		// Setting size, preferred, minimum and maximum to one value keeps GridBagLayout from
		// resizing the field.
		textCodigo.setSize(new Dimension(60, 20));
		textCodigo.setPreferredSize(new Dimension(60, 20));
		textCodigo.setMinimumSize(new Dimension(60, 20));
		textCodigo.setMaximumSize(new Dimension(60, 20));

		textDescricao.setName("textDescricao");
		textDescricao.setSize(new Dimension(350, 20));
		textDescricao.setPreferredSize(new Dimension(350, 20));
		textDescricao.setMinimumSize(new Dimension(350, 20));
		textDescricao.setMaximumSize(new Dimension(350, 20));

		textResponsavel.setName("textResponsavel");
		textResponsavel.setSize(new Dimension(350, 20));
		textResponsavel.setPreferredSize(new Dimension(350, 20));
		textResponsavel.setMinimumSize(new Dimension(350, 20));
		textResponsavel.setMaximumSize(new Dimension(350, 20));
		
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);

		painelCentral.add(labelCodigo, c);
		c.gridx++;
		painelCentral.add(textCodigo, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelDescricao, c);
		c.gridx++;
		// The same constraints object is reused for every cell, so this span of 3 has to be set
		// back to 1 before the next row.
		c.gridwidth = 3;
		painelCentral.add(textDescricao, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelResponsavel, c);
		c.gridx++;
		painelCentral.add(textResponsavel, c);
	
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		// This last, empty panel takes all extra space through its weights of 1.0, which keeps the
		// rows packed at the top left.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);
		
		service = new RotaService();

		controlaCampos();
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}

	@Override
	protected void controlaCampos() {
		// The code field is never editable and is filled only by preencherCampos. The other two
		// fields are editable only while the status is 2 or 3.
		textCodigo.setEnabled(false);
		textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		textResponsavel.setEnabled(getStatus() == 3 || getStatus() == 2);
	}

	@Override
	protected void limparCampos() {
		textCodigo.setText("");
		textDescricao.setText("");
		textResponsavel.setText("");
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), 
					new RotaVO(), "Pesquisando rotas", false);
			
			// A null result means no record was picked, and the caller gets null.
			if (vo == null)
				return null;
			
			return (RotaBean) service.voToBean((RotaVO) vo, RotaBean.class);
		} catch (Exception e) {
			// Any failure is shown and reported as null, so excluir treats it the same as no
			// selection.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Rota:216");
			return null;
		}

	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		RotaBean bean = new RotaBean();
		FilialVO filial = new FilialVO();
		
		// Only status 3 copies the code into the bean. Integer.parseInt needs textCodigo to hold a
		// number here, as preencherCampos leaves it.
		if (getStatus() == 3)
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		bean.setDescricao(textDescricao.getText());
		bean.setResponsavel(textResponsavel.getText());
		bean.setFilial(filial);
		
		return bean;
	}

	@Override
	public boolean validaCampos() {
		// Only the description is required; the person in charge may be left blank.
		if (Funcoes.textoVazio(textDescricao.getText())) {
			Funcoes.mensagem(this, "Descrição não informada", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}
		
		return true;
	}

	@Override
	public void salvar() {

		// This local service shadows the inherited field of the same name.
		RotaService service = new RotaService();

		if (this.validaCampos()) {
			RotaBean bean = (RotaBean) getBeanPreenchido();

			if (bean != null) {
				try {

					// Status 2 sends operation 0 and any other status sends 1; for example, status
					// 3 sends 1. getCopiaFiliais gives the copy setting for each write.
					service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
					
					// If the code is still null here, toString throws inside the try, and the
					// write is rolled back instead of committed.
					retornoParaPesquisa = bean.getCodigo().toString(); 
					
					// The commit happens only after the write and the code read-back have both
					// succeeded. The form then clears, returns to status 1 and disables its
					// fields.
					Conexao.arquivaSQL();
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try { 
						// A failed rollback is ignored, so the message shown is always the
						// original error.
						Conexao.anulaSQL(); } 
					catch (SQLException e1) {}
					ErrorLogger.mostraMensagem(this, "Não foi possível salvar rota.\n" + e.getMessage(), e.getStackTrace());
				}
			}

		}
	}

	@Override
	public void excluir() {

		// Nothing happens when the lookup returns null, whether the user cancelled or an error
		// occurred.
		beanDelete = (RotaBean) pesquisar();

		if (beanDelete != null) {
			// Filling the fields and asking for confirmation are deferred to the event thread,
			// after the current event finishes.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {

					preencherCampos(beanDelete);

					// Only YES_OPTION deletes. The fields and beanDelete are cleared whatever the
					// answer.
					if (Funcoes.mensagem(Rota.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						try {
							RotaService service = new RotaService();
							// Deletion uses the same service call as saving, with operation 2.
							service.gravaAutoCopiaSemCommit(beanDelete, 2, Variaveis.filialPadrao, getCopiaFiliais());
							Conexao.arquivaSQL();
						} catch (Exception e) {
							try { Conexao.anulaSQL(); } catch (Exception e1) {}
							Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível excluir rota.\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
						}
					}
					limparCampos();
					beanDelete = null;
				}
			});
		}
	}

	@Override
	public void novo() {
		limparCampos();
		super.novo();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	@Override
	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {

		RotaBean rotaBean = (RotaBean) bean;

		// getCodigo is unboxed here, so the bean must carry a code.
		textCodigo.setText(Integer.toString(rotaBean.getCodigo()));
		textDescricao.setText(rotaBean.getDescricao());
		textResponsavel.setText(rotaBean.getResponsavel());
		
	}

	@Override
	public String getCopiaFiliais() {
		return ParametrosGerais.getCopiaRota();
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Column name that goes with the value returned by getRetornoParaPesquisa.
		return "rot_codigo";
	}

}
