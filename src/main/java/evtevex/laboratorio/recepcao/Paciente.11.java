package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.servidor.Cliente;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {

    /**
     * Static, so the access check runs once when the class loads, not once per form.
     */
    private static final boolean ACESSO_LAB_APOIO = Acesso.getAcesso(Long.parseLong("0200300113"));
    private boolean naoVisualizaNomePessoa = false;
    private String codigoPacienteEdicao;
    private ArrayList listaMedicamentos = null;
    private ArrayList listaMedicamentosModificados = null;
    //Dados pessoais
    TTextField txtDataNasc = new TTextField(10, 4);
    TTextField txtIdade = new TTextField(3, 1);
    JComboBox comboIdade = new JComboBox(new String[]{"Ano(s)", "Mes(es)", "Dia(s)"});
    //Endereços e indicação
    JTabbedPane tabbedSouth = new JTabbedPane();
    JComboBox comboIndicacao = new JComboBox<>();
    //Endereço residencial
    TTextField txtEndereco = new TTextField(80);
    TTextField txtNumero = new TTextField(15);
    TTextField txtComplemento = new TTextField(50);
    TTextField txtCodBairro = new TTextField(5);
    TTextField txtCEP = new TTextField(9, 9);
    TTextField txtDescBairro = new TTextField();
    TTextField txtCodCidade = new TTextField(5, 1);
    TTextField txtDescCidade = new TTextField();
    //Endereço de cobrança
    TTextField txtEnderecoCob = new TTextField(80);
    TTextField txtNumeroCob = new TTextField(15);
    TTextField txtComplementoCob = new TTextField(50);
    TTextField txtCodBairroCob = new TTextField(5);
    TTextField txtCEPCob = new TTextField(9, 9);
    TTextField txtDescBairroCob = new TTextField();
    TTextField txtCodCidadeCob = new TTextField(5, 1);
    TTextField txtDescCidadeCob = new TTextField();
    //Plano de saúde
    TTextField txtCodConvenio = new TTextField(5, 1);
    TAvisoLabel lblDescConvenio = new TAvisoLabel();
    TTextField txtMatricula = new TTextField(30);
    TTextField txtCartaoSus = new TTextField(15, 1);
    //Medicamentos
    TTextField txtCodMedicamento = new TTextField(5, 1);
    TTextField txtDescMedicamento = new TTextField();
    TTextField txtDosagem = new TTextField(20);
    ModeloGridTable modeloMed = new ModeloGridTable(new String[]{"Código", "Medicamento", "Dosagem"});
    //Publicidade
    TTextField textFilial = new TTextField(5, 1);
    //Contatos
    TTextField textCodigoContato = new TTextField(5, 1);
    JLabel labelDescricaoContato = new JLabel();
    JComboBox comboEnderecoContato = new JComboBox();
    ArrayList<ContatoAlimento> contatos = new ArrayList<>();
    ContatoAlimento contatoSelecionado = null;
    private int linhaAlteradaMedicamento = -1;
    
    private String textConvenio;
    DadosConvenios dadosConvenio = null;
    
    //indica se a filial foi alterada por programa
    private boolean filialAlterada = false;
    /**
     * Unlike ACESSO_LAB_APOIO, this right is re-checked on every call to verificaConvenioProibido.
     */
    private final long ACESSO_CONVENIO_PROIBIDO = Long.parseLong("0200500142");
     
    /**
     * Copies residential data only into billing fields that are still empty, so it never
     * overwrites typed billing data. Nothing is copied while the residential CEP is empty.
     */
    private void replicaDadosDoCEP() {
        if (!Funcoes.textoVazio(txtCEP.getText())) {
            
            if (Funcoes.textoVazio(txtCEPCob.getText())) {
                txtCEPCob.setText(txtCEP.getText());
            }
            
            if (Funcoes.textoVazio(txtCodCidadeCob.getText())) {
                txtCodCidadeCob.setText(txtCodCidade.getText());
            }
            
            if (Funcoes.textoVazio(txtDescCidadeCob.getText())) {
                txtDescCidadeCob.setText(txtDescCidade.getText());
            }
            
            if (Funcoes.textoVazio(txtEnderecoCob.getText())) {
                txtEnderecoCob.setText(txtEndereco.getText());
            }
            
            if (Funcoes.textoVazio(txtNumeroCob.getText())) {
                txtNumeroCob.setText(txtNumero.getText());
            }
            
            if (Funcoes.textoVazio(txtCodBairroCob.getText())) {
                txtCodBairroCob.setText(txtCodBairro.getText());
            }
            
            if (Funcoes.textoVazio(txtDescBairroCob.getText())) {
                txtDescBairroCob.setText(txtDescBairro.getText());
            }
            
            if (Funcoes.textoVazio(txtComplementoCob.getText())) {
                txtComplementoCob.setText(txtComplemento.getText());
            }
        }
    }
    
    private boolean validaCartaoSUS() {
        // Branches of type "A" skip the check, and an empty card is accepted everywhere.
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Funcoes.textoVazio(txtCartaoSus.getText())) {
            return true;
        }
        boolean isValido = ValidaDoc.checkDoc(txtCartaoSus.getText().trim(), 3);
        if (!isValido) {
            Funcoes.mensagem(this, "O cartão nacional de saúde (Cartão SUS) informado é inválido.", 2);
            // Tab 2 is selected before focusing so that the card field is visible.
            if (tabbedSouth.getSelectedIndex() != 2) {
                tabbedSouth.setSelectedIndex(2);
            }
            txtCartaoSus.selectAll();
            ScreenUtil.requisitarFoco(txtCartaoSus);
        }
        return isValido;
    }
    
    @Override
    public void ocultarBotoesParaIntegracao() {
        botaoNovo.setVisible(true);
        botaoExcluir.setVisible(true);
        // botaoNovo ends up visible only when a Cliente instance exists and its station socket
        // reports the bloqueio situation. botaoExcluir stays visible.
        botaoNovo.setVisible(Cliente.getInstancia() != null && Cliente.getInstancia().getSocketEstacao().getSituacaoBloqueio());
    }
    
    private void alteraMedicamento(int linha) {
        // Remembers which grid row is being edited; -1 means none.
        linhaAlteradaMedicamento = linha;
        txtCodMedicamento.setText(modeloMed.getValueAt(linhaAlteradaMedicamento, 0).toString());
        txtDescMedicamento.setText(modeloMed.getValueAt(linhaAlteradaMedicamento, 1).toString());
        txtDosagem.setText(modeloMed.getValueAt(linhaAlteradaMedicamento, 2).toString());
        txtCodMedicamento.grabFocus();
    }
    
    private void alteraContato(int linha) {
        contatoSelecionado = contatos.get(linha);
        textCodigoContato.setText(String.valueOf(contatoSelecionado.getCodigo()));
        labelDescricaoContato.setText(contatoSelecionado.getNome());
        // Selects the contact's address. If no combo item matches, the previous selection stays.
        // Every item is assumed to be an ObjetoComboEndereco.
        for (int i = 0; i < comboEnderecoContato.getItemCount(); i++) {
            ObjetoComboEndereco o = (ObjetoComboEndereco) comboEnderecoContato.getItemAt(i);
            if (o.getCodigo().equals(contatoSelecionado.getEndereco())) {
                comboEnderecoContato.setSelectedIndex(i);
                break;
            }
        }
        ScreenUtil.requisitarFoco(textCodigoContato);
    }

     private void preencheComboIndicacao() {
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                ResultSet rs = Conexao.executeQuery(st, "select ind_codigo, ind_descricao from indicacaopaciente");
                comboIndicacao.removeAllItems();
                // The blank first item with a null code lets the indicação stay unset.
                // removeAllItems keeps repeated calls from duplicating entries. A null Statement
                // leaves the combo untouched.
                comboIndicacao.addItem(new IndicacaoPaciente(null, ""));
                while (rs.next()) {
                    comboIndicacao.addItem(new IndicacaoPaciente(rs.getInt("ind_codigo"), rs.getString("ind_descricao")));
                }
            } catch (SQLException sqlex) {
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", 5);
                ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "Paciente");
            }
        }
    }

    private void buscaDadosConvenio() {
           
        if (!Funcoes.textoVazio(txtCodConvenio.getText())) {
            Statement st = Conexao.getStatement();
            if (st != null) {
                try (PreparedStatement ps = st.getConnection().prepareStatement(
                        "select con_fantasia, con_maskcart from convenios where fil_codigo= ? and con_codigo = ?")) {
                    ps.setObject(1, getCodigoFilial());
                    ps.setInt(2, Integer.parseInt(txtCodConvenio.getText().trim()));
                    ResultSet rs = ps.executeQuery();
                    // The typed enrollment number is saved before the formatter swap and written
                    // back afterwards, so it survives the mask change.
                    String matricula = txtMatricula.getText();
                    if (rs.next()) {
                        lblDescConvenio.setText(rs.getString("con_fantasia"));
                        if (!DBUtil.campoNull(rs.getString("con_maskcart")) && !Funcoes.textoVazio(rs.getString("con_maskcart"))) {
                            //altera a máscara de acordo com o convênio selecionado.
                            try {
                                txtMatricula.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(rs.getString("con_maskcart"))));
                                txtMatricula.setText(matricula);
                            } catch (Exception ex) {
                                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente");
                            }
                        } else {
                            // A convênio without a mask gets no formatter, so the enrollment
                            // number is free text.
                            txtMatricula.setFormatterFactory(null);
                            txtMatricula.setText(matricula);
                        }
                    } else {
                        lblDescConvenio.setText("Não cadastrado");
                        //sem convênio, sem máscara.
                        txtMatricula.setFormatterFactory(null);
                        txtMatricula.setText(matricula);
                    }
                    // The previous warning is cleared before the prohibition check, so it cannot
                    // outlive a change of convênio.
                    lblDescConvenio.setAviso(null);
                    dadosConvenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), Integer.parseInt(txtCodConvenio.getText()));
                    //checa se o convênio é proibido
                    if (getStatus() == 2 && verificaConvenioProibido()) {
                        Funcoes.mensagem(this, "Convênio proibido", 2);
                        ScreenUtil.requisitarFoco(txtCodConvenio);
                        txtCodConvenio.clear();
                        lblDescConvenio.setText("");
                    } else if (getStatus() == 3 && verificaConvenioProibido()) {
                        lblDescConvenio.setAviso("Convênio proibido");
                        lblDescConvenio.getAviso();
                        ScreenUtil.requisitarFoco(txtCodConvenio);
                    }
                } catch (SQLException | NumberFormatException sqlex) {
                    Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", 5);
                    setStatus(1);
                    controlaCampos();
                }
            }
        } else {
            txtMatricula.setFormatterFactory(null);
        }
    }

    public void setPaciente(String codigo, boolean bloqueiaNomePessoa) {
        naoVisualizaNomePessoa = bloqueiaNomePessoa;
        // A null or blank code loads nothing and leaves the edit code unchanged.
        if (codigo != null && !Funcoes.textoVazio(codigo)) {
            // Loading must come before recording the edit code, because setCodigoPacienteEdicao
            // snapshots the medication grid that this load fills.
            buscaDadosPaciente(codigo, ACESSO_LAB_APOIO, bloqueiaNomePessoa);
            setCodigoPacienteEdicao(codigo);
        }
    }

    public void setFilial(String filial) {
        textFilial.setText(filial);
        // Marks that the branch was set by code rather than typed by the user.
        filialAlterada = true;
    }

    public void setCodConvenio(String textConvenio) {
        this.textConvenio = textConvenio;
    }

    public String getCodConvenio() {
        return this.textConvenio;
    }
    
    public boolean verificaConvenioProibido(){
        // A prohibited convênio blocks only users who lack the access right. With no convênio data
        // loaded it never blocks.
        return dadosConvenio != null && dadosConvenio.getProibido() && !Acesso.getAcesso(ACESSO_CONVENIO_PROIBIDO);
    }

    public String getFilial() {
        return textFilial.getText();
    }

    public void setCodigoPacienteEdicao(String codigoPacienteEdicao) {

        // Only the first non-empty code is stored; later calls are ignored, so the medication
        // snapshot always belongs to the first patient opened for editing.
        if (Funcoes.textoVazio(this.codigoPacienteEdicao)) {
            this.codigoPacienteEdicao = codigoPacienteEdicao;

            setListaMedicamentos();

        }

    }

    public String getCodigoPacienteEdicao() {
        return codigoPacienteEdicao;
    }

    /*
     Este método guarda a lista de medicamentos
     existente ao iniciar as alterações
     */
    public void setListaMedicamentos() {

        // The snapshot is taken once, while listaMedicamentos is still null. It reads the grid as
        // it is at call time, one three-element list per row: code, name, dosage.
        if (Funcoes.objectIsNull(listaMedicamentos)) {
            listaMedicamentos = new ArrayList<>();

            for (int x = 0; x < modeloMed.getRowCount(); x++) {

                ArrayList medicamento = new ArrayList();
                medicamento.add(modeloMed.getValueAt(x, 0));
                medicamento.add(modeloMed.getValueAt(x, 1));
                medicamento.add(modeloMed.getValueAt(x, 2));
                listaMedicamentos.add(medicamento);

            }

        }
    }

    public ArrayList getListaMedicamentos() {
        return listaMedicamentos;
    }

    /*
    this.listaMedicamentosModificados guarda a lista de medicamentos atual da tabela,
    se o paciente for o mesmo que está em edição
     */
    public void setListaMedicamentosModificados() {

        // Requires codigoPacienteEdicao to hold a numeric code, or parseInt throws
        // NumberFormatException. When the current patient differs from the one under edit, the
        // previous list, possibly null, is kept.
        if (getCodigoPaciente() == Integer.parseInt(getCodigoPacienteEdicao())) {
            listaMedicamentosModificados = new ArrayList<>();

            for (int x = 0; x < modeloMed.getRowCount(); x++) {

                ArrayList medicamento = new ArrayList();
                medicamento.add(modeloMed.getValueAt(x, 0));
                medicamento.add(modeloMed.getValueAt(x, 1));
                medicamento.add(modeloMed.getValueAt(x, 2));
                listaMedicamentosModificados.add(medicamento);

            }

        }
    }

    public ArrayList getListaMedicamentosModificados() {
        return listaMedicamentosModificados;
    }

    private void habilitaIdade() {

        // Age can be typed only while the birth date is not valid. A valid date disables manual
        // age entry.
        txtIdade.setEnabled(!Funcoes.verificaData(txtDataNasc.getText()));
        comboIdade.setEnabled(txtIdade.isEnabled());
        //modifica a cor da texto do componente para ficar idêntico a um JTextField normal
        txtIdade.setDisabledTextColor(txtDataNasc.getForeground());

    }
}
