package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro{

	private static final boolean ACESSO_LAB_APOIO = Acesso.getAcesso(Long.parseLong("0200300113"));
	
	private boolean naoVisualizaNomePessoa = false;
	
	private String codigoPacienteEdicao;
	
	TTextField txtCodigo = new TTextField(12,1);
	TTextField txtNome = new TTextField(80);
	JComboBox comboSexo = new JComboBox<>();
	JComboBox comboGenero = new JComboBox<>();
	JComboBox<RacaCorPaciente> comboCor = new JComboBox<RacaCorPaciente>(RacaCorPaciente.values());
	JCheckBox checkMalaDireta = new JCheckBox("Enviar mala-direta");
	TTextField txtCodCidade = new TTextField(5,1);
	TTextField textFilial = new TTextField(5,1);
	JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
	TTextField txtProprietario = new TTextField(80);
	private String codigoApoiado = null;
	private boolean filialAlterada = false;
	private boolean isVerificadoCPF = false;
	private String tipoPaciente = "C";
	private boolean atualizado = false;
	private boolean trocarPaciente = true;

	/**
	 * Falls back to code "1" with "Não informado" when either the code or the description is
	 * empty, so the combo never gets a blank entry.
	 */
	private ObjetoCombo validaGeneroPaciente(ObjetoCombo objComboGenero) {
		
		if(!Funcoes.textoVazio(objComboGenero.getCodigo()) && !Funcoes.textoVazio(objComboGenero.getDescricao())) {
			return objComboGenero;
		}else {
			return new ObjetoCombo("1", "Não informado");
		}
	}
	
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0200300101"));
		setModuloEdita(Long.parseLong("0200300102"));
		setModuloApaga(Long.parseLong("0200300103"));
	}
	
	private boolean pesquisar(){
		Hashtable resultado = Pesquisas.paciente(getTopLevelAncestor(), getCodigoFilial(), false, false, ACESSO_LAB_APOIO, naoVisualizaNomePessoa);
		boolean retorno = resultado != null;
		if(retorno)
			txtCodigo.setText(resultado.get("pac_codigo").toString());
		
		txtCodigo.requestFocus();
		
		return retorno;
	}
	
	@Override
	public void cancelar() {
		Boolean isEdicao = false;
		atualizado = false;
		// Resets atualizado first, then leaves without prompting or clearing while a CPF check is
		// under way.
		if (isVerificadoCPF) return;

		if ((Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", 4)) == 0) {
			// If the displayed code is still the record opened for editing, trocarPaciente is
			// cleared before the fields are wiped.
			if (!Funcoes.textoVazio(codigoPacienteEdicao) && codigoPacienteEdicao.equals(txtCodigo.getText())) {
				trocarPaciente = false;
			}
			limparCampos(isEdicao);
			setStatus(1);
			
		}
		// Reached also when the prompt is declined; an update in progress is put back to status 3.
		if (isStatusUpdate()) {
			setStatus(3);
		}
		controlaCampos();
		ScreenUtil.requisitarFoco(txtNome);
	}
	
	@Override
	public void editar() {
		setStatus(3);
		controlaCampos();
		
		if(textFilial.isVisible()){
			textFilial.setEnabled(true);
			buttonFilial.setEnabled(true);
			ScreenUtil.requisitarFoco(textFilial);
		} else {
			pesquisarPaciente();
		}
		
	}
	
	private void pesquisarPaciente() {
		// pesquisar fills txtCodigo only on a returned row; the empty check also covers a blank
		// code in that row.
		if(this.pesquisar() && !Funcoes.textoVazio(txtCodigo.getText())) {
			buscaDadosPaciente(txtCodigo.getText(), ACESSO_LAB_APOIO, false);
			ScreenUtil.requisitarFoco(txtNome);
		}else {
			setStatus(1);
			controlaCampos();
		}
	}
	
	@Override
	public void excluir() {
		Boolean isEdicao = false;
		limparCampos(isEdicao);
		setStatus(4);
		controlaCampos();
		
		if(textFilial.isVisible()){
			textFilial.setEnabled(true);
			buttonFilial.setEnabled(true);
			ScreenUtil.requisitarFoco(textFilial);
			txtCodigo.setEnabled(true);
		} else {
			excluirPaciente();
		}
	}
	
	private void excluirPaciente() {
		
		// Deletes only when a patient was picked and the user confirmed with option 0.
		if(this.pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0) {
			setStatus(1);
			controlaCampos();
			
			try {
				Statement statement = Conexao.getStatement();
				if(statement != null) {
					SalvaDados salvar = new SalvaDados("paciente", 1);
					salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
					salvar.adicionaCampo("pac_codigo", 2, false, true, txtCodigo.getText());
					// The local delete, the web export and the web copy all run on one statement;
					// arquivaSQL is reached only if none of them throws, otherwise anulaSQL runs
					// instead.
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
					
					String[] comando = {"codigoBase", Variaveis.codigoBaseWeb, "codigoPaciente", txtCodigo.getText()};
					
					if (Variaveis.exportarWebFilial){
						DBUtil.insereExportaWeb(statement, "paciente", "D", comando);
					}
					
					DBUtil.gravaAutoCopiaWeb("paciente", getCodigoFilial(), ParametrosGerais.getCopiaPaciente(), statement, comando, 1, "D", true);
					
					Conexao.arquivaSQL();
					
					// Integration is notified only for type "C" patients linked to a supported
					// lab.
					if (codigoApoiado != null && tipoPaciente.equalsIgnoreCase("C"))
						enviarPacienteIntegracao(txtCodigo.getText(), "E");
				}
				
			} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente (1350)");
					} catch (Exception e) {
				}
			}
		}
		
		// The form is cleared and reset whether the delete ran, was declined or failed.
		setStatus(1);
		Boolean isEdicao = false;
		limparCampos(isEdicao);
		controlaCampos();
		habilitaBotoes();
	}
	
	@Override
	public void fechar() {
		// Closes without asking only in status 1; any other status requires confirmation.
		if(this.getStatus() == 1 || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0)) {
			// When hosted in a dialog the whole dialog is hidden, not just this panel.
			if (this.getTopLevelAncestor() instanceof JDialog) {
				((JDialog) this.getTopLevelAncestor()).setVisible(false);
			} else {
				this.setVisible(false);
			}
		}
	}

	/**
	 * An empty branch field means the default branch from Variaveis.
	 */
	private String getCodigoFilial() {
		if (!Funcoes.textoVazio(textFilial.getText())) {
			return textFilial.getText();
		}
		return Variaveis.filialPadrao;
	}
	
	@Override
	public void novo() {
		Boolean isEdicao = false;
		this.limparCampos(isEdicao);
		setStatus(2);
		controlaCampos();
		habilitaDUM();
		setNacionalidadePadrao();
		configurarCidadePadrao();
		setGeneroPadrao(false);
		setSexoPadrao(false);
		comboCor.setSelectedItem(RacaCorPaciente.NAO_INFORMADO);
		
		// A station parameter overrides the NAO_INFORMADO default set above.
		String codRacaCorPaciente = ParametrosLocais.getParametro("racaCorPaciente");
		if(!Funcoes.textoVazio(codRacaCorPaciente)) {
			comboCor.setSelectedItem(RacaCorPaciente.getRacaCorPorCodigo(codRacaCorPaciente));
		}
		
		checkMalaDireta.setSelected(ParametrosGerais.getMalaDireta());
		// Once the branch has been changed it stays locked for new records.
		textFilial.setEnabled(!filialAlterada);
		buttonFilial.setEnabled(!filialAlterada);
		
		if(textFilial.isVisible() && !filialAlterada){
			ScreenUtil.requisitarFoco(textFilial);
		}else{
			// Type "V" records start at the owner field instead of the name.
			if(tipoPaciente.equalsIgnoreCase("V")){
				ScreenUtil.requisitarFoco(txtProprietario);
			} else {				
				ScreenUtil.requisitarFoco(txtNome);
			}
		}
	
	}

	private void setSexoPadrao(boolean isAdd) {
		String sexo = ParametrosLocais.getParametro("sexoPaciente");
		if(isAdd) {
			comboSexo.addItem("Feminino");
			comboSexo.addItem("Masculino");
		}
		
		// Index 1 only for "M" in any case; empty or any other value gives index 0, which relies
		// on the Feminino, Masculino order added above.
		comboSexo.setSelectedIndex(Funcoes.textoVazio(sexo) ? 0 : sexo.equalsIgnoreCase("M") ? 1 : 0);
	}
	
	private void setGeneroPadrao(boolean isAdd) {

		Statement st = Conexao.getStatement();
		StringBuffer sql = new StringBuffer("select distinct ige_codigo, ige_descricao from ");
			sql.append( " identidadegenero ");
		   	sql.append( " order by ige_descricao");
		ObjetoCombo objComboGenero;
		// Only a null parameter falls back to "1"; an empty string matches no row and leaves the
		// selection unchanged.
		String genero = ParametrosLocais.getParametro("generoPaciente")== null ? "1" : ParametrosLocais.getParametro("generoPaciente");
		try {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());

			while (rs.next()) {
				objComboGenero = new ObjetoCombo(rs.getString("ige_codigo"), rs.getString("ige_descricao"));
				// With isAdd false the list is not refilled; only the selection is set. If a code
				// repeats, the last matching row wins.
				if(isAdd) {
					comboGenero.addItem(objComboGenero);
				}
				if(genero.equals(rs.getString("ige_codigo"))) {
					comboGenero.setSelectedItem(objComboGenero);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente (5382)");
		}
	}

	private void configurarCidadePadrao() {
		if (Funcoes.objectIsNull(ParametrosLocais.getParametro("cidadePadraoEstacao")))
			ParametrosLocais.setParametro("cidadePadraoEstacao", new String(""));
		// The station city takes precedence; the general city code is used only when greater than
		// zero.
		if (Funcoes.textoVazio(ParametrosLocais.getParametro("cidadePadraoEstacao"))) {
			int cidCodigo = ParametrosGerais.getCidCodigo();
			if (cidCodigo > 0) {
				txtCodCidade.setText(String.valueOf(cidCodigo));
			}
		} else {
			txtCodCidade.setText(ParametrosLocais.getParametro("cidadePadraoEstacao"));
		}
	}

	private void setNacionalidadePadrao() {
			this.setCodNacionalidade(10);
	}

}
