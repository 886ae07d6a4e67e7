/*
 * Shows a modal patient-registration dialog for a pre-booking. The Paciente form fills the centre,
 * and a read-only column on the left repeats the data the pre-booking recorded. The constructor
 * builds the Paciente and can load an existing patient by branch and code. It then calls
 * buildDadosPaciente with the pre-booking row. Because the dialog is modal, callers read the
 * resulting patient through getCodigoPaciente once it closes. setFilial and
 * setCodigoPacienteEdicao pass straight through to the same Paciente.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CadastrarPacientePreAgendamento extends JDialog implements DisposeListener {
        private static final int ALTURA_PADRAO_TELA = 720;
        /**
         * The embedded patient form that holds all editable state; every public accessor in this
         * class delegates to it.
         */
        private Paciente paciente;
        /**
         * Left-hand column of read-only pre-booking fields, built once per dialog by
         * buildDadosPaciente.
         */
        private JPanel panelDados;



        public CadastrarPacientePreAgendamento(Frame owner, String filial, String codigo, Registro registro) {
                super(owner, "Cadastro de pacientes");
                // Only a Laboratorio owner gets this dialog added as a dispose listener; with any
                // other Frame the dialog still works but is not registered.
                if (owner instanceof Laboratorio) {
                        ((Laboratorio)owner).addDisposeListener(this);
                }

                this.setModal(true);
                this.getContentPane().setLayout(new BorderLayout());
                // The width is fixed at 1010, and the height reuses ALTURA_PADRAO_TELA, which
                // matches the 720 preferred height given to the left column.
                this.setSize(1010, ALTURA_PADRAO_TELA);
                // This centring is overridden by setLocationRelativeTo(owner) at the end of the
                // constructor, which is the call that decides where the dialog opens.
                ScreenUtil.centralizar(this);
                this.paciente = new Paciente(Variaveis.tipoFilialPadrao);
                // defineAcessos runs before any branch or patient is set, so the form is
                // configured before data is loaded into it.
                this.paciente.defineAcessos();
                // A null or blank filial leaves the Paciente as it was constructed.
                if (!Funcoes.textoVazio(filial)) {
                        this.paciente.setFilial(filial);
                }
                // A non-blank code both loads the existing patient and marks it as the one being
                // edited; without one, no patient is loaded.
                if (!Funcoes.textoVazio(codigo)) {
                        this.paciente.setPaciente(codigo, false);
                        this.paciente.setCodigoPacienteEdicao(codigo);
                }

                // The form takes the centre, and buildDadosPaciente adds the summary on the West
                // side afterwards.
                this.getContentPane().add(paciente, "Center");
                this.buildDadosPaciente(registro);
                setLocationRelativeTo(owner);
        }

        /**
         * Builds the left column from the pre-booking row as a label row followed by a field row
         * for each item; with a null registro the same labels appear above empty fields.
         */
        private void buildDadosPaciente(Registro registro) {
                // Twenty-two single-column rows of equal height; labels and fields alternate, so
                // each item uses two rows.
                panelDados = new JPanel(new GridLayout(22, 1, 0, 0));
                panelDados.setBorder(BorderFactory.createTitledBorder("Dados informados"));
                TTextField textNomePaciente = new TTextField(200, TTextField.TEXTO);
                TTextField textCodFilial = new TTextField(6, TTextField.TEXTO);
                TTextField textCodigo = new TTextField(20, TTextField.TEXTO);
                TTextField textEnderecoPaciente = new TTextField(200, TTextField.TEXTO);
                TTextField textNumeroEnderecoPaciente = new TTextField(20, TTextField.TEXTO);
                TTextField textBairroPaciente = new TTextField(200, TTextField.TEXTO);
                TTextField textCidadePaciente = new TTextField(200, TTextField.TEXTO);
                TTextField textSexoPaciente = new TTextField(10, TTextField.TEXTO);
                TTextField textCelularPaciente = new TTextField(20, TTextField.TEXTO);
                TTextField textFonePaciente = new TTextField(20, TTextField.TEXTO);
                TTextField textNascimentoPaciente = new TTextField(50, TTextField.TEXTO);
                TTextField textCreatininaPaciente = new TTextField(50, TTextField.TEXTO);
                if (registro != null) {
                        textNomePaciente.setText(registro.getString("pre_nomepaciente"));
                        textCodigo.setText(registro.getString("pre_codigopaciente"));
                        textCodFilial.setText(registro.getString("pre_codigofilialpaciente"));
                        textEnderecoPaciente.setText(registro.getString("pre_enderecopaciente"));
                        textNumeroEnderecoPaciente.setText(registro.getString("pre_numeroenderecopaciente"));
                        textBairroPaciente.setText(registro.getString("pre_bairropaciente"));
                        // City and state are joined as "city (state)"; for example, a row with
                        // city X and state Y shows "X (Y)".
                        textCidadePaciente.setText(registro.getString("pre_cidadepaciente") + " (" + registro.getString("pre_estadopaciente") + ")");
                        // The stored sex value is passed through Tipos.tipoSexo before display
                        // rather than shown raw.
                        textSexoPaciente.setText(Tipos.tipoSexo(registro.getString("pre_sexopaciente")));
                        textCelularPaciente.setText(registro.getString("pre_celularpaciente"));
                        textFonePaciente.setText(registro.getString("pre_fonepaciente"));



                }

                // Each field is made read-only and its caret moved to 0, so text longer than the
                // narrow column is shown from its start instead of its end.
                textNomePaciente.setEditable(false);
                textNomePaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Nome"));
                panelDados.add(textNomePaciente);

                textCodFilial.setEditable(false);
                textCodFilial.setCaretPosition(0);
                panelDados.add(new JLabel("Filial"));
                panelDados.add(textCodFilial);

                textCodigo.setEditable(false);
                textCodigo.setCaretPosition(0);
                panelDados.add(new JLabel("Código"));
                panelDados.add(textCodigo);

                textEnderecoPaciente.setEditable(false);
                textEnderecoPaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Endereço"));
                panelDados.add(textEnderecoPaciente);

                textNumeroEnderecoPaciente.setEditable(false);
                textNumeroEnderecoPaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Número endereço"));
                panelDados.add(textNumeroEnderecoPaciente);

                textBairroPaciente.setEditable(false);
                textBairroPaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Bairro"));
                panelDados.add(textBairroPaciente);

                textCidadePaciente.setEditable(false);
                textCidadePaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Cidade"));
                panelDados.add(textCidadePaciente);

                textSexoPaciente.setEditable(false);
                textSexoPaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Sexo"));
                panelDados.add(textSexoPaciente);

                textCelularPaciente.setEditable(false);
                textCelularPaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Celular"));
                panelDados.add(textCelularPaciente);

                textFonePaciente.setEditable(false);
                textFonePaciente.setCaretPosition(0);
                panelDados.add(new JLabel("Telefone"));
                panelDados.add(textFonePaciente);

                // Fixing the preferred size at 135 by 720 sets the column's width inside the
                // scroll pane and the height beyond which the vertical scrollbar is needed.
                panelDados.setPreferredSize(new Dimension(135, 720));
                JScrollPane scrollPanel = new JScrollPane(panelDados);
                this.getContentPane().add(scrollPanel, "West");
        }


        /**
         * Returns the code the Paciente currently holds; because the dialog is modal, this is read
         * after setVisible returns.
         */
        public int getCodigoPaciente() {
                return this.paciente.getCodigoPaciente();
        }

        /**
         * Passes through to the Paciente; it is the same call the constructor makes for a
         * non-blank filial argument.
         */
        public void setFilial(String filial) {
                this.paciente.setFilial(filial);
        }

        /**
         * Marks the patient being edited, like the constructor does for a non-blank codigo, but
         * without loading it through setPaciente.
         */
        public void setCodigoPacienteEdicao(String codigoPacienteEdicao) {
                this.paciente.setCodigoPacienteEdicao(codigoPacienteEdicao);
        }
}
