/*
 * Swing form for registering a service room. The constructor lays out a description, a collector
 * count, a default interval, default working and lunch hours, three check boxes and seven
 * PanelIntervaloDia weekday panels, then the class overrides FrmCadPadraoBean hooks for clearing,
 * filling, validating, building, saving and deleting. Records come in through pesquisar and
 * preencherCampos and go out through validaCampos, getBeanPreenchido and SalaAtendimentoService
 * calls; Conexao.arquivaSQL follows a call that succeeds and Conexao.anulaSQL one that throws.
 * Controls are enabled only while getStatus() is 2 or 3, and the weekday panels also need the
 * differentiated-hours box. With that box checked, validation checks the weekday panels instead of
 * the default fields, and the bean carries per-day values besides the defaults.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.SalaAtendimentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The component fields are final and live as long as the form, so every hook changes their
 * contents or enabled state and never replaces them. The integer from getStatus(), held by the
 * superclass, is the shared state that decides which controls can be edited.
 */
public class SalaAtendimento extends FrmCadPadraoBean {
    private final JLabel labelCodigo            = new JLabel("Código:");
    private final JLabel labelDescricao         = new JLabel("Descrição:");
    /**
     * The HTML underline makes this label look like a link. The mouse listener in the constructor
     * opens calcularIntervalo from it, but only while the status is 2 or 3.
     */
    private final JLabel labelIntervalo        = new JLabel("<html>min. [<u>Calcular intervalo</u>]</html>");
    private final JLabel labelHoraInicial       = new JLabel("Hora inicial:");
    private final JLabel labelHoraFinal         = new JLabel("Hora final:");
    private final JLabel labelHoraInicialAlmoco = new JLabel("Início almoço:");
    private final JLabel labelHoraFinalAlmoco   = new JLabel("Fim almoço:");
    private final JLabel labelIntervaloPadrao  = new JLabel("Intervalo padrão:");
    private final TTextField textCodigo               = new TTextField(3, TTextField.TEXTO);
    private final TTextField textDescricao            = new TTextField(100,TTextField.TEXTO);
    private final TTextField textQtdeColetadores      = new TTextField(3, TTextField.INTEIRO);
    private final TTextField textIntervaloPadrao      = new TTextField(3, TTextField.INTEIRO);
    /**
     * The four hour fields are read elsewhere as HH:mm, with the hour at characters 0-1 and the
     * minutes at 3-4, so validation and parsing depend on that five-character layout.
     */
    private final TTextField textHoraInicial          = new TTextField(5, TTextField.HORA);
    private final TTextField textHoraFinal            = new TTextField(5, TTextField.HORA);
    private final TTextField textHoraInicialAlmoco    = new TTextField(5, TTextField.HORA);
    private final TTextField textHoraFinalAlmoco      = new TTextField(5, TTextField.HORA);
    private final JCheckBox checkInativa          = new JCheckBox("Inativa");
    private final JCheckBox checkHorarios         = new JCheckBox("Utilizar horários diferenciados");
    private final JCheckBox checkContador         = new JCheckBox("Apresentar contadores na agenda");
    /**
     * The seven day panels always appear in this Sunday-to-Saturday order: in the layout, in the
     * check-box listener's array and in the validation sequence.
     */
    private final PanelIntervaloDia panelDomingo = new PanelIntervaloDia("Domingo");
    private final PanelIntervaloDia panelSegunda = new PanelIntervaloDia("Segunda-feira");
    private final PanelIntervaloDia panelTerca   = new PanelIntervaloDia("Terça-feira");
    private final PanelIntervaloDia panelQuarta  = new PanelIntervaloDia("Quarta-feira");
    private final PanelIntervaloDia panelQuinta  = new PanelIntervaloDia("Quinta-feira");
    private final PanelIntervaloDia panelSexta   = new PanelIntervaloDia("Sexta-feira");
    private final PanelIntervaloDia panelSabado  = new PanelIntervaloDia("Sábado");
    /**
     * These access codes go to the superclass in defineAcessos, and the static getModuloAcesso
     * also returns ACESSO_TELA.
     */
    public static final Long ACESSO_TELA = new Long(104700100);
    public static final Long ACESSO_INSERIR = new Long(104700101);
    public static final Long ACESSO_EDITAR = new Long(104700102);
    public static final Long ACESSO_APAGAR = new Long(104700103);
    private final int WIDTH_MENOR       = 50;
    private final int WIDTH             = 70;
    /**
     * WIDTH_DATA is the preferred and minimum width of the four default hour fields in panelHoras.
     */
    private final int WIDTH_DATA        = 60;
    /**
     * This stays empty until a save succeeds, and then holds the saved record's code as text.
     * getRetornoParaPesquisa returns it together with the column name from
     * getCampoRetornoParaPesquisa.
     */
    private String retornoParaPesquisa = "";

    /**
     * Builds the whole form with GridBagLayout on painelCentral, sets the initial enabled state,
     * and wires the differentiated-hours box to the weekday panels.
     */
    public SalaAtendimento() {
        setName("SalaAtendimento");
        setLabelFormulario("Cadastro de sala de atendimento");
        setLabelDescricao("Cadastro de sala de atendimento para agendamento de exames e coleta");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_salaatendimento.jpg"));
        // The hand cursor and smaller font set the interval label apart from the plain field
        // labels around it.
        labelIntervalo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelIntervalo.setFont(labelIntervalo.getFont().deriveFont(10f));
        labelIntervalo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Outside statuses 2 and 3 a click does nothing, so the calculator can never
                // overwrite a field that is disabled.
                if (getStatus()==3 || getStatus()==2) {
                    calcularIntervalo();
                }
            }
        });
        // The code is never typed by the user; it is only shown after preencherCampos, which
        // disables the field again.
        textCodigo.setEnabled(false);
        textCodigo.setName("textCodigo");
        // The main grid is eight columns wide. Rows 0 to 2 hold single fields, and the hour,
        // check-box and weekday rows each span all eight columns.
        painelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        Insets insetNormal    = new Insets(1,1,1,1);
        Insets insetMenor     = new Insets(0,1,0,1);
        // The 20-pixel left inset separates a label that starts a new group on the same row from
        // the field before it.
        Insets insetSeparador = new Insets(1, 20, 1, 1);
        c.gridx       = 0;
        c.gridy       = 0;
        c.anchor      = GridBagConstraints.WEST;
        c.fill        = GridBagConstraints.NONE;
        c.weightx     = 0;
        c.weighty     = 0;
        c.insets      = insetNormal;
        painelCentral.add(labelCodigo,c);
        c.gridx ++;
        textCodigo.setPreferredSize(new Dimension(50, 20));
        textCodigo.setMinimumSize(new Dimension(50, 20));
        painelCentral.add(textCodigo,c);
        c.gridy ++;
        c.gridx = 0;
        painelCentral.add(labelDescricao,c);
        c.gridx ++;
        c.weightx     = 1;
        // The description starts in column 1 and spans seven columns, which together with the
        // label column fills the eight-column width the later rows use.
        c.gridwidth   = 7;
        c.fill        = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textDescricao,c);
        textDescricao.setName("textDescricao");
        c.gridy ++;
        c.gridx       = 0;
        c.weightx     = 0;
        c.fill        = GridBagConstraints.NONE;
        c.gridwidth   = 1;
        painelCentral.add(new JLabel("Qtde coletadores:"), c);
        textQtdeColetadores.setPreferredSize(new Dimension(50, 20));
        textQtdeColetadores.setMinimumSize(new Dimension(50, 20));
        textQtdeColetadores.setName("textQtdeColetadores");
        c.gridx ++;
        painelCentral.add(textQtdeColetadores, c);
        c.gridx ++;
        // The default-interval label uses the separator inset so it stands apart from the
        // collector count in the same row.
        c.insets      = insetSeparador;
        painelCentral.add(labelIntervaloPadrao, c);
        c.gridx ++;
        c.insets      = insetNormal;
        textIntervaloPadrao.setPreferredSize(new Dimension(50, 20));
        textIntervaloPadrao.setName("textIntervaloPadrao");
        textIntervaloPadrao.setMinimumSize(new Dimension(50, 20));
        painelCentral.add(textIntervaloPadrao, c);
        // The calculator link takes the remaining columns 4 to 7 and fills horizontally, so its
        // text sits right after the interval field.
        c.gridx ++;
        c.gridwidth   = 4;
        c.fill        = GridBagConstraints.HORIZONTAL;
        labelIntervalo.setHorizontalAlignment(SwingConstants.LEFT);
        painelCentral.add(labelIntervalo, c);
        // Holds the four default hours in one row. The empty TitledBorder only draws a frame
        // around them.
        JPanel panelHoras = new JPanel(new GridBagLayout());
        panelHoras.setBorder(new TitledBorder(""));
        GridBagConstraints g = new GridBagConstraints();
        g.anchor  = GridBagConstraints.WEST;
        g.fill    = GridBagConstraints.NONE;
        g.gridx   = 0;
        g.gridy   = 0;
        g.weightx = 0;
        g.weighty = 0;
        g.insets  = insetMenor;
        panelHoras.add(labelHoraInicial,g);
        g.gridx ++;
        textHoraInicial.setPreferredSize(new Dimension(WIDTH_DATA, 20));
        textHoraInicial.setName("textHoraInicialSA");
        textHoraInicial.setMinimumSize(new Dimension(WIDTH_DATA, 20));
        panelHoras.add(textHoraInicial,g);
        g.gridx ++;
        g.insets = insetSeparador;
        panelHoras.add(labelHoraFinal, g);
        g.gridx ++;
        g.insets = insetMenor;
        textHoraFinal.setPreferredSize(new Dimension(WIDTH_DATA,20));
        textHoraFinal.setName("textHoraFinalSA");
        textHoraFinal.setMinimumSize(new Dimension(WIDTH_DATA,20));
        panelHoras.add(textHoraFinal,g);
        g.gridx ++;
        g.insets = insetSeparador;
        panelHoras.add(labelHoraInicialAlmoco, g);
        g.gridx ++;
        g.insets = insetMenor;
        textHoraInicialAlmoco.setPreferredSize(new Dimension(WIDTH_DATA,20));
        textHoraInicialAlmoco.setName("textHoraInicialAlmocoSA");
        textHoraInicialAlmoco.setMinimumSize(new Dimension(WIDTH_DATA,20));
        panelHoras.add(textHoraInicialAlmoco,g);
        g.gridx ++;
        g.insets = insetSeparador;
        panelHoras.add(labelHoraFinalAlmoco, g);
        g.gridx ++;
        g.insets = insetMenor;
        textHoraFinalAlmoco.setPreferredSize(new Dimension(WIDTH_DATA,20));
        textHoraFinalAlmoco.setName("textHoraFinalAlmocoSA");
        textHoraFinalAlmoco.setMinimumSize(new Dimension(WIDTH_DATA,20));
        panelHoras.add(textHoraFinalAlmoco,g);
        // The empty label takes all extra width through weightx 1, which keeps the hour fields
        // packed against the left edge when the window widens.
        g.gridx ++;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1;
        panelHoras.add(new JLabel(),g);
        c.gridy ++;
        c.gridx       = 0;
        c.weightx     = 1;
        // weightx stays 1 from here on, so the framed hours row stretches across the grid width.
        c.gridwidth   = 8;
        painelCentral.add(panelHoras, c);
        // Same filler technique as panelHoras: the three check boxes sit at the left and a
        // trailing empty label absorbs the spare width.
        JPanel panelCheck   = new JPanel(new GridBagLayout());
        GridBagConstraints cAux = new GridBagConstraints();
        cAux.anchor         = GridBagConstraints.WEST;
        cAux.fill           = GridBagConstraints.NONE;
        cAux.gridx          = 0;
        cAux.gridy          = 0;
        cAux.insets         = insetMenor;
        cAux.weightx        = 0;
        cAux.weighty        = 0;
        panelCheck.add(checkInativa, cAux);
        checkInativa.setName("checkInativa");
        cAux.gridx          ++;
        panelCheck.add(checkHorarios, cAux);
        checkHorarios.setName("checkHorarios");
        cAux.gridx          ++;
        panelCheck.add(checkContador, cAux);
        checkContador.setName("checkContador");
        cAux.gridx          ++;
        cAux.weightx        = 1;
        cAux.fill           = GridBagConstraints.HORIZONTAL;
        panelCheck.add(new JLabel(), cAux);
        c.gridy ++;
        c.gridx       = 0;
        c.gridwidth   = 8;
        c.weightx     = 1;
        painelCentral.add(panelCheck, c);
        // The weekday row is the only one with weighty 1 and fill BOTH, so it gets the extra
        // vertical space. The left-aligned FlowLayout with 1-pixel gaps wraps day panels onto new
        // lines when the width runs out.
        JPanel panelDias   = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        c.gridx = 0;
        c.gridy ++;
        c.gridwidth = 8;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;       
        painelCentral.add(panelDias, c);
        panelDias.add(panelDomingo);
        panelDomingo.setName("panelDomingo");
        panelDias.add(panelSegunda);
        panelSegunda.setName("panelSegunda");
        panelDias.add(panelTerca);
        panelTerca.setName("panelTerca");
        panelDias.add(panelQuarta);
        panelQuarta.setName("panelQuarta");
        panelDias.add(panelQuinta);
        panelQuinta.setName("panelQuinta");
        panelDias.add(panelSexta);
        panelSexta.setName("panelSexta");
        panelDias.add(panelSabado);
        panelSabado.setName("panelSabado");
        // Applies the general upper-case setting to the form as a whole, once every field has been
        // added.
        Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
        service         = new SalaAtendimentoService();
        // Sets the initial enabled state for whatever status the form starts in, including the
        // weekday panels through habilitarDiasSemana.
        controlaCampos();
        // Toggling the box either seeds every day panel from the default fields or wipes them all,
        // so the per-day values start from the defaults rather than from blank fields.
        checkHorarios.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enabling runs first so that each panel already has the right enabled state when
                // its values and its agendar flag change.
                habilitarDiasSemana();
                PanelIntervaloDia[] p = {panelDomingo, panelSegunda, panelTerca, panelQuarta, panelQuinta, panelSexta, panelSabado};
                for(PanelIntervaloDia d : p) {
                    d.setAgendar(checkHorarios.isSelected());
                    if (d.getAgendar()) {
                        // Each day gets a copy of the default text. For example, with defaults
                        // 08:00 to 17:00 and interval 15, all seven panels start with 08:00, 17:00
                        // and 15, and can then be edited one by one.
                        d.setHoraInicial(textHoraInicial.getText());
                        d.setHoraFinal(textHoraFinal.getText());
                        d.setHoraInicialAlmoco(textHoraInicialAlmoco.getText());
                        d.setHoraFinalAlmoco(textHoraFinalAlmoco.getText());
                        d.setIntervalo(textIntervaloPadrao.getText());
                    } else {
                        // Unchecking the box clears every day panel, so per-day values typed
                        // earlier are lost and not kept hidden.
                        d.limpar();
                    }
                }
            }
        });
    }

    /**
     * Lets the user pick a record, shows it, asks for confirmation, deletes it through the service
     * and then clears the form.
     */
    @Override
    public void excluir() {
        // pesquisar returns null when the search yields nothing or fails, and in that case nothing
        // further happens.
        SalaAtendimentoBean beanDelete = (SalaAtendimentoBean) pesquisar();
        if (beanDelete != null) {
            // The final copy lets the anonymous Runnable capture the selected bean.
            final SalaAtendimentoBean temp = beanDelete;
            // The confirmation runs later on the Swing event thread, after the current event has
            // finished.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The fields are filled before the question so the user sees which record the
                    // deletion will affect.
                    preencherCampos(temp);
                    //excluindo o registro selecionado
                    if (Funcoes.mensagem(SalaAtendimento.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION) {
                        try{
                            // The same service method that salvar uses, here called with 2 in the
                            // position where salvar passes 0 or 1, together with the current
                            // branch and the copy setting from getCopiaFiliais.
                            service.gravaAutoCopiaSemCommit(temp, 2, Variaveis.filialPadrao, getCopiaFiliais());
                            // arquivaSQL is reached only when the service call threw nothing; any
                            // exception skips it and goes to anulaSQL below.
                            Conexao.arquivaSQL();
                        } catch (Exception e) {
                            try {
                                // If anulaSQL itself fails, that exception is dropped, and only
                                // the original error is reported below.
                                Conexao.anulaSQL();
                            } catch (SQLException e1) {

                            }
                            // The last argument is a fixed location tag shown with the error,
                            // together with the message and stack trace.
                            ErrorLogger.mostraMensagem(SalaAtendimento.this.getTopLevelAncestor(), e.getMessage(),e.getStackTrace(),"SalaAtendimento: 136");
                        }
                    }
                    // The form is cleared whether the user declined, the deletion succeeded or it
                    // failed.
                    limparCampos();
                }
            });
        }
    }

    @Override
    protected void controlaCampos() {
        textDescricao.setEnabled(     getStatus() == 3 || getStatus()== 2);
        checkInativa.setEnabled(      getStatus() == 3 || getStatus()== 2);
        checkHorarios.setEnabled(     getStatus() == 3 || getStatus()== 2);
        checkContador.setEnabled(     getStatus() == 3 || getStatus()== 2);
        textQtdeColetadores.setEnabled(getStatus() == 3 || getStatus()== 2);
        textIntervaloPadrao.setEnabled(getStatus() == 3 || getStatus()== 2);
        textHoraInicial.setEnabled(    getStatus() == 3 || getStatus()== 2);
        textHoraFinal.setEnabled(      getStatus() == 3 || getStatus()== 2);
        textHoraInicialAlmoco.setEnabled(getStatus() == 3 || getStatus()== 2);
        textHoraFinalAlmoco.setEnabled(getStatus() == 3 || getStatus()== 2);
        // The weekday panels need the same status condition and also the differentiated-hours box,
        // so they are handled separately.
        habilitarDiasSemana();
    }

    @Override
    protected AbstractThreadBean getBeanPreenchido() {
        SalaAtendimentoBean bean = new SalaAtendimentoBean();
        FilialVO filial = new FilialVO();
        // The branch comes from Variaveis.filialPadrao. Integer.parseInt throws
        // NumberFormatException if that value is not a plain integer.
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        // The code is copied only in status 3. In any other status the bean's code is not set
        // here.
        if (getStatus()==3 && Funcoes.isNumeric(textCodigo.getText())) {
            bean.setCodigo(Integer.parseInt(textCodigo.getText()));
        }
        bean.setFilial(filial);
        bean.setDescricao(textDescricao.getText());
        bean.setInativa(checkInativa.isSelected());
        bean.setUtilizarHorariosDiferenciados(checkHorarios.isSelected());
        bean.setApresentarContador(checkContador.isSelected());
        // Text that passes isNumeric is parsed, and anything else becomes 0. For example, "4"
        // gives 4 and an empty field gives 0.
        bean.setQtdeColetadores(Funcoes.isNumeric(textQtdeColetadores.getText()) ? Integer.parseInt(textQtdeColetadores.getText()) : 0);
        bean.setIntervaloPadrao(Funcoes.isNumeric(textIntervaloPadrao.getText()) ? Integer.parseInt(textIntervaloPadrao.getText()) : 0);
        // A default time is set only when verificaHora accepts the text. Otherwise that property
        // is not set here, and no exception is raised.
        if (Funcoes.verificaHora(textHoraInicial.getText())) {
            bean.setHoraInicialPadrao(Funcoes.stringToDate("HH:mm", textHoraInicial.getText()));
        }
        if (Funcoes.verificaHora(textHoraFinal.getText())) {
            bean.setHoraFinalPadrao(Funcoes.stringToDate("HH:mm", textHoraFinal.getText()));
        }
        if (Funcoes.verificaHora(textHoraInicialAlmoco.getText())) {
            bean.setHoraInicialAlmocoPadrao(Funcoes.stringToDate("HH:mm", textHoraInicialAlmoco.getText()));
        }
        if (Funcoes.verificaHora(textHoraFinalAlmoco.getText())) {
            bean.setHoraFinalAlmocoPadrao(Funcoes.stringToDate("HH:mm", textHoraFinalAlmoco.getText()));
        }
        // Each day's agendar flag is the panel's flag ANDed with the box, so with the box
        // unchecked all seven flags are saved as false whatever the panels show.
        boolean horariosDiferentes = checkHorarios.isSelected();
        bean.setAgendarDomingo( horariosDiferentes && panelDomingo.getAgendar());
        bean.setAgendarSegunda(horariosDiferentes && panelSegunda.getAgendar());
        bean.setAgendarTerca(  horariosDiferentes && panelTerca.getAgendar());
        bean.setAgendarQuarta( horariosDiferentes && panelQuarta.getAgendar());
        bean.setAgendarQuinta( horariosDiferentes && panelQuinta.getAgendar());
        bean.setAgendarSexta(  horariosDiferentes && panelSexta.getAgendar());
        bean.setAgendarSabado( horariosDiferentes && panelSabado.getAgendar());
        // Per-day intervals and times are written only when the box is checked, so they are not
        // set at all on a bean built with it unchecked.
        if (horariosDiferentes) {
            bean.setIntervaloDomingo(Funcoes.isNumeric(panelDomingo.getIntervalo()) ? Integer.parseInt(panelDomingo.getIntervalo()) : 0);
            bean.setIntervaloSegunda(Funcoes.isNumeric(panelSegunda.getIntervalo()) ? Integer.parseInt(panelSegunda.getIntervalo()) : 0);
            bean.setIntervaloTerca(  Funcoes.isNumeric(panelTerca.getIntervalo())   ? Integer.parseInt(panelTerca.getIntervalo())   : 0);
            bean.setIntervaloQuarta( Funcoes.isNumeric(panelQuarta.getIntervalo())  ? Integer.parseInt(panelQuarta.getIntervalo())  : 0);
            bean.setIntervaloQuinta( Funcoes.isNumeric(panelQuinta.getIntervalo())  ? Integer.parseInt(panelQuinta.getIntervalo())  : 0);
            bean.setIntervaloSexta(  Funcoes.isNumeric(panelSexta.getIntervalo())   ? Integer.parseInt(panelSexta.getIntervalo())   : 0);
            bean.setIntervaloSabado( Funcoes.isNumeric(panelSabado.getIntervalo())  ? Integer.parseInt(panelSabado.getIntervalo())  : 0);
            // Unlike the default times, per-day times are set to null when verificaHora rejects
            // the text, for example when a day's start field is blank.
            bean.setHoraInicialDomingo(Funcoes.verificaHora(panelDomingo.getHoraInicial())    ? Funcoes.stringToDate("HH:mm", panelDomingo.getHoraInicial())    : null);
            bean.setHoraInicialSegunda(Funcoes.verificaHora(panelSegunda.getHoraInicial())   ? Funcoes.stringToDate("HH:mm", panelSegunda.getHoraInicial())   : null);
            bean.setHoraInicialTerca(  Funcoes.verificaHora(panelTerca.getHoraInicial())     ? Funcoes.stringToDate("HH:mm", panelTerca.getHoraInicial())     : null);
            bean.setHoraInicialQuarta( Funcoes.verificaHora(panelQuarta.getHoraInicial())    ? Funcoes.stringToDate("HH:mm", panelQuarta.getHoraInicial())    : null);
            bean.setHoraInicialQuinta( Funcoes.verificaHora(panelQuinta.getHoraInicial())    ? Funcoes.stringToDate("HH:mm", panelQuinta.getHoraInicial())    : null);
            bean.setHoraInicialSexta(  Funcoes.verificaHora(panelSexta.getHoraInicial())     ? Funcoes.stringToDate("HH:mm", panelSexta.getHoraInicial())     : null);
            bean.setHoraInicialSabado( Funcoes.verificaHora(panelSabado.getHoraInicial())    ? Funcoes.stringToDate("HH:mm", panelSabado.getHoraInicial())    : null);
            bean.setHoraFinalDomingo(  Funcoes.verificaHora(panelDomingo.getHoraFinal())     ? Funcoes.stringToDate("HH:mm", panelDomingo.getHoraFinal())     : null);
            bean.setHoraFinalSegunda(  Funcoes.verificaHora(panelSegunda.getHoraFinal())     ? Funcoes.stringToDate("HH:mm", panelSegunda.getHoraFinal())     : null);
            bean.setHoraFinalTerca(    Funcoes.verificaHora(panelTerca.getHoraFinal())        ? Funcoes.stringToDate("HH:mm", panelTerca.getHoraFinal())        : null);
            bean.setHoraFinalQuarta(   Funcoes.verificaHora(panelQuarta.getHoraFinal())      ? Funcoes.stringToDate("HH:mm", panelQuarta.getHoraFinal())      : null);
            bean.setHoraFinalQuinta(   Funcoes.verificaHora(panelQuinta.getHoraFinal())       ? Funcoes.stringToDate("HH:mm", panelQuinta.getHoraFinal())       : null);
            bean.setHoraFinalSexta(    Funcoes.verificaHora(panelSexta.getHoraFinal())          ? Funcoes.stringToDate("HH:mm", panelSexta.getHoraFinal())          : null);
            bean.setHoraFinalSabado(   Funcoes.verificaHora(panelSabado.getHoraFinal())        ? Funcoes.stringToDate("HH:mm", panelSabado.getHoraFinal())        : null);
            bean.setHoraInicialAlmocoDomingo(Funcoes.verificaHora(panelDomingo.getHoraInicialAlmoco())    ? Funcoes.stringToDate("HH:mm", panelDomingo.getHoraInicialAlmoco())    : null);
            bean.setHoraInicialAlmocoSegunda(Funcoes.verificaHora(panelSegunda.getHoraInicialAlmoco())   ? Funcoes.stringToDate("HH:mm", panelSegunda.getHoraInicialAlmoco())   : null);
            bean.setHoraInicialAlmocoTerca(  Funcoes.verificaHora(panelTerca.getHoraInicialAlmoco())     ? Funcoes.stringToDate("HH:mm", panelTerca.getHoraInicialAlmoco())     : null);
            bean.setHoraInicialAlmocoQuarta( Funcoes.verificaHora(panelQuarta.getHoraInicialAlmoco())    ? Funcoes.stringToDate("HH:mm", panelQuarta.getHoraInicialAlmoco())    : null);
            bean.setHoraInicialAlmocoQuinta( Funcoes.verificaHora(panelQuinta.getHoraInicialAlmoco())    ? Funcoes.stringToDate("HH:mm", panelQuinta.getHoraInicialAlmoco())    : null);
            bean.setHoraInicialAlmocoSexta(  Funcoes.verificaHora(panelSexta.getHoraInicialAlmoco())     ? Funcoes.stringToDate("HH:mm", panelSexta.getHoraInicialAlmoco())     : null);
            bean.setHoraInicialAlmocoSabado( Funcoes.verificaHora(panelSabado.getHoraInicialAlmoco())    ? Funcoes.stringToDate("HH:mm", panelSabado.getHoraInicialAlmoco())    : null);
            bean.setHoraFinalAlmocoDomingo(Funcoes.verificaHora(panelDomingo.getHoraFinalAlmoco())       ? Funcoes.stringToDate("HH:mm", panelDomingo.getHoraFinalAlmoco())       : null);
            bean.setHoraFinalAlmocoSegunda(Funcoes.verificaHora(panelSegunda.getHoraFinalAlmoco())      ? Funcoes.stringToDate("HH:mm", panelSegunda.getHoraFinalAlmoco())      : null);
            bean.setHoraFinalAlmocoTerca(  Funcoes.verificaHora(panelTerca.getHoraFinalAlmoco())        ? Funcoes.stringToDate("HH:mm", panelTerca.getHoraFinalAlmoco())        : null);
            bean.setHoraFinalAlmocoQuarta( Funcoes.verificaHora(panelQuarta.getHoraFinalAlmoco())       ? Funcoes.stringToDate("HH:mm", panelQuarta.getHoraFinalAlmoco())       : null);
            bean.setHoraFinalAlmocoQuinta( Funcoes.verificaHora(panelQuinta.getHoraFinalAlmoco())       ? Funcoes.stringToDate("HH:mm", panelQuinta.getHoraFinalAlmoco())       : null);
            bean.setHoraFinalAlmocoSexta(  Funcoes.verificaHora(panelSexta.getHoraFinalAlmoco())        ? Funcoes.stringToDate("HH:mm", panelSexta.getHoraFinalAlmoco())        : null);
            bean.setHoraFinalAlmocoSabado( Funcoes.verificaHora(panelSabado.getHoraFinalAlmoco())       ? Funcoes.stringToDate("HH:mm", panelSabado.getHoraFinalAlmoco())       : null);
        }
        return bean;
    }

    @Override
    protected String getCopiaFiliais() {
        return ParametrosGerais.getCopiaSalaAtendimento();
    }

    /**
     * A day panel is enabled only when the differentiated-hours box is checked and the status is 2
     * or 3. Otherwise all seven are disabled together.
     */
    private void habilitarDiasSemana() {
        panelDomingo.setEnabled(checkHorarios.isSelected() && (getStatus()==3 || getStatus()== 2));
        panelSegunda.setEnabled(checkHorarios.isSelected() && (getStatus()==3 || getStatus()== 2));
        panelTerca.setEnabled(  checkHorarios.isSelected() && (getStatus()==3 || getStatus()== 2));
        panelQuarta.setEnabled( checkHorarios.isSelected() && (getStatus()==3 || getStatus()== 2));
        panelQuinta.setEnabled( checkHorarios.isSelected() && (getStatus()==3 || getStatus()== 2));
        panelSexta.setEnabled(  checkHorarios.isSelected() && (getStatus()==3 || getStatus()== 2));
        panelSabado.setEnabled( checkHorarios.isSelected() && (getStatus()==3 || getStatus()== 2));
    }

    @Override
    protected void limparCampos() {
        textCodigo.setText("");
        textDescricao.setText("");
        textQtdeColetadores.clear();
        textIntervaloPadrao.clear();
        textHoraInicial.clear();
        textHoraFinal.clear();
        textHoraInicialAlmoco.clear();
        textHoraFinalAlmoco.clear();
        panelDomingo.limpar();
        panelSegunda.limpar();
        panelTerca.limpar();
        panelQuarta.limpar();
        panelQuinta.limpar();
        panelSexta.limpar();
        panelSabado.limpar();
        checkInativa.setSelected(false);
        checkHorarios.setSelected(false);
        checkContador.setSelected(false);
    }

    @Override
    protected AbstractThreadBean pesquisar() {
        try {
            // When the service returns null for the VO, null goes straight back to the caller and
            // no conversion is tried.
            AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new SalaAtendimentoVO(),"Pesquisando salas de atendimento", false);
            if (vo == null) {
                return null;
            }
            SalaAtendimentoBean bean = (SalaAtendimentoBean) service.voToBean(vo, SalaAtendimentoBean.class);
            return bean;
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(),e.getStackTrace(),"SalaAtendimento:187");
            return null;
        }
    }

    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        SalaAtendimentoBean salaBean = (SalaAtendimentoBean) bean;
        // String.valueOf turns the code into text, for example 12 into "12".
        textCodigo.setText(String.valueOf(salaBean.getCodigo()));
        textDescricao.setText(salaBean.getDescricao());
        checkInativa.setSelected(salaBean.getInativa());
        checkHorarios.setSelected(salaBean.getUtilizarHorariosDiferenciados());
        // The contador flag is tested for null before unboxing, so a record without it shows the
        // box unchecked.
        checkContador.setSelected(salaBean.getApresentarContador() != null && salaBean.getApresentarContador());
        textQtdeColetadores.setText(String.valueOf(salaBean.getQtdeColetadores()));
        textIntervaloPadrao.setText(String.valueOf(salaBean.getIntervaloPadrao()));
        // A null default time shows as empty text, and a present one is formatted as HH:mm, such
        // as 08:30.
        textHoraInicial.setText(       salaBean.getHoraInicialPadrao() != null       ? Funcoes.formataData("HH:mm", salaBean.getHoraInicialPadrao()) : "");
        textHoraFinal.setText(         salaBean.getHoraFinalPadrao() != null         ? Funcoes.formataData("HH:mm", salaBean.getHoraFinalPadrao()) : "");
        textHoraInicialAlmoco.setText( salaBean.getHoraInicialAlmocoPadrao() != null ? Funcoes.formataData("HH:mm", salaBean.getHoraInicialAlmocoPadrao()) : "");
        textHoraFinalAlmoco.setText(   salaBean.getHoraFinalAlmocoPadrao() != null   ? Funcoes.formataData("HH:mm", salaBean.getHoraFinalAlmocoPadrao()) : "");
        // setSelected above does not fire the box's action listener, so the defaults are not
        // copied into the day panels. This call only updates which panels are enabled.
        habilitarDiasSemana();
        // If the record does not use differentiated hours, the day panels are not filled from the
        // bean here.
        if (checkHorarios.isSelected()) {
            // A null agendar flag becomes false. Further down, a null interval becomes "" and a
            // present one such as 15 becomes "15" through String.valueOf, and each null per-day
            // time becomes empty text.
            panelDomingo.setAgendar(salaBean.getAgendarDomingo() == null ? false : salaBean.getAgendarDomingo());
            panelSegunda.setAgendar(salaBean.getAgendarSegunda() == null ? false : salaBean.getAgendarSegunda());
            panelTerca.setAgendar(  salaBean.getAgendarTerca() == null   ? false : salaBean.getAgendarTerca());
            panelQuarta.setAgendar( salaBean.getAgendarQuarta() == null  ? false : salaBean.getAgendarQuarta());
            panelQuinta.setAgendar( salaBean.getAgendarQuinta() == null  ? false : salaBean.getAgendarQuinta());
            panelSexta.setAgendar(  salaBean.getAgendarSexta() == null   ? false : salaBean.getAgendarSexta());
            panelSabado.setAgendar( salaBean.getAgendarSabado() == null  ? false : salaBean.getAgendarSabado());
            // intervalo
            panelDomingo.setIntervalo(String.valueOf(salaBean.getIntervaloDomingo() == null ? "" : salaBean.getIntervaloDomingo()));
            panelSegunda.setIntervalo(String.valueOf(salaBean.getIntervaloSegunda() == null ? "" : salaBean.getIntervaloSegunda()));
            panelTerca.setIntervalo(  String.valueOf(salaBean.getIntervaloTerca() == null   ? "" : salaBean.getIntervaloTerca()));
            panelQuarta.setIntervalo( String.valueOf(salaBean.getIntervaloQuarta() == null  ? "" : salaBean.getIntervaloQuarta()));
            panelQuinta.setIntervalo( String.valueOf(salaBean.getIntervaloQuinta() == null  ? "" : salaBean.getIntervaloQuinta()));
            panelSexta.setIntervalo(  String.valueOf(salaBean.getIntervaloSexta() == null   ? "" : salaBean.getIntervaloSexta()));
            panelSabado.setIntervalo( String.valueOf(salaBean.getIntervaloSabado() == null  ? "" : salaBean.getIntervaloSabado()));
            // horario inicial
            panelDomingo.setHoraInicial(salaBean.getHoraInicialDomingo() == null   ? "" : Funcoes.formataHora(salaBean.getHoraInicialDomingo(),false));
            panelSegunda.setHoraInicial(salaBean.getHoraInicialSegunda() == null   ? "" : Funcoes.formataHora(salaBean.getHoraInicialSegunda(),false));
            panelTerca.setHoraInicial(  salaBean.getHoraInicialTerca()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialTerca(),false));
            panelQuarta.setHoraInicial( salaBean.getHoraInicialQuarta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialQuarta(),false));
            panelQuinta.setHoraInicial( salaBean.getHoraInicialQuinta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialQuinta(),false));
            panelSexta.setHoraInicial(  salaBean.getHoraInicialSexta()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialSexta(),false));
            panelSabado.setHoraInicial( salaBean.getHoraInicialSabado() == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialSabado(),false));
            // horario final
            panelDomingo.setHoraFinal(salaBean.getHoraFinalDomingo() == null   ? "" : Funcoes.formataHora(salaBean.getHoraFinalDomingo(),false));
            panelSegunda.setHoraFinal(salaBean.getHoraFinalSegunda() == null   ? "" : Funcoes.formataHora(salaBean.getHoraFinalSegunda(),false));
            panelTerca.setHoraFinal(  salaBean.getHoraFinalTerca()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalTerca(),false));
            panelQuarta.setHoraFinal( salaBean.getHoraFinalQuarta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalQuarta(),false));
            panelQuinta.setHoraFinal( salaBean.getHoraFinalQuinta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalQuinta(),false));
            panelSexta.setHoraFinal(  salaBean.getHoraFinalSexta()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalSexta(),false));
            panelSabado.setHoraFinal( salaBean.getHoraFinalSabado() == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalSabado(),false));
            // inicio almoco
            panelDomingo.setHoraInicialAlmoco(salaBean.getHoraInicialAlmocoDomingo() == null   ? "" : Funcoes.formataHora(salaBean.getHoraInicialAlmocoDomingo(),false));
            panelSegunda.setHoraInicialAlmoco(salaBean.getHoraInicialAlmocoSegunda() == null   ? "" : Funcoes.formataHora(salaBean.getHoraInicialAlmocoSegunda(),false));
            panelTerca.setHoraInicialAlmoco(  salaBean.getHoraInicialAlmocoTerca()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialAlmocoTerca(),false));
            panelQuarta.setHoraInicialAlmoco( salaBean.getHoraInicialAlmocoQuarta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialAlmocoQuarta(),false));
            panelQuinta.setHoraInicialAlmoco( salaBean.getHoraInicialAlmocoQuinta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialAlmocoQuinta(),false));
            panelSexta.setHoraInicialAlmoco(  salaBean.getHoraInicialAlmocoSexta()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialAlmocoSexta(),false));
            panelSabado.setHoraInicialAlmoco( salaBean.getHoraInicialAlmocoSabado() == null    ? "" : Funcoes.formataHora(salaBean.getHoraInicialAlmocoSabado(),false));
            // final almoço
            panelDomingo.setHoraFinalAlmoco(salaBean.getHoraFinalAlmocoDomingo() == null   ? "" : Funcoes.formataHora(salaBean.getHoraFinalAlmocoDomingo(),false));
            panelSegunda.setHoraFinalAlmoco(salaBean.getHoraFinalAlmocoSegunda() == null   ? "" : Funcoes.formataHora(salaBean.getHoraFinalAlmocoSegunda(),false));
            panelTerca.setHoraFinalAlmoco(  salaBean.getHoraFinalAlmocoTerca()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalAlmocoTerca(),false));
            panelQuarta.setHoraFinalAlmoco( salaBean.getHoraFinalAlmocoQuarta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalAlmocoQuarta(),false));
            panelQuinta.setHoraFinalAlmoco( salaBean.getHoraFinalAlmocoQuinta() == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalAlmocoQuinta(),false));
            panelSexta.setHoraFinalAlmoco(  salaBean.getHoraFinalAlmocoSexta()  == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalAlmocoSexta(),false));
            panelSabado.setHoraFinalAlmoco( salaBean.getHoraFinalAlmocoSabado() == null    ? "" : Funcoes.formataHora(salaBean.getHoraFinalAlmocoSabado(),false));
        }
        // The code is shown but kept disabled, so the user can never edit it.
        textCodigo.setEnabled(false);
    }

    @Override
    public boolean validaCampos() {
        // verificando o preenchimento da descrição
        if (Funcoes.textoVazio(textDescricao)) {
            Funcoes.mensagem(this, "Campo descrição deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textDescricao);
            return false;
        }
        // verificando o preenchimento da quantidade de coletadores
        if (Funcoes.textoVazio(textQtdeColetadores) || (Funcoes.isNumeric(textQtdeColetadores.getText()) && Integer.parseInt(textQtdeColetadores.getText())==0)) {
            Funcoes.mensagem(this, "A quantidade de coletadores deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textQtdeColetadores);
            return false;
        }
        // Without differentiated hours the default interval and times are required. With the box
        // checked, only the weekday panels are checked and the default fields are ignored.
        if (!checkHorarios.isSelected()) {
            // verificando o preenchimento do intervalo padrão
            if (Funcoes.textoVazio(textIntervaloPadrao) || (Funcoes.isNumeric(textIntervaloPadrao.getText()) && Integer.parseInt(textIntervaloPadrao.getText())==0)) {
                Funcoes.mensagem(this, "O intervalo padrão deve ser informado.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textIntervaloPadrao);
                return false;
            }
            // verificando o preenchimento da hora inicial padrao
            if (Funcoes.textoVazio(textHoraInicial)) {
                Funcoes.mensagem(this, "A hora inicial padrão deve ser informada.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textHoraInicial);
                return false;
            }
            // verificando o preenchimento da hora final padrao
            if (Funcoes.textoVazio(textHoraFinal)) {
                Funcoes.mensagem(this, "A hora final padrão deve ser informada.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textHoraFinal);
                return false;
            }
            // verificando a logica da hora
            Date dataAtual          = new Date();
            GregorianCalendar calendarIni = new GregorianCalendar();
            calendarIni.setTime(dataAtual);
            // The hour and minutes come from fixed positions. For example, "08:30" gives 8 from
            // characters 0-1 and 30 from characters 3-4.
            calendarIni.set(Calendar.HOUR_OF_DAY, Integer.parseInt(textHoraInicial.getText().substring(0,2)));
            calendarIni.set(Calendar.MINUTE, Integer.parseInt(textHoraInicial.getText().substring(3,5)));
            GregorianCalendar calendarFim = new GregorianCalendar();
            calendarFim.setTime(dataAtual);
            calendarFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(textHoraFinal.getText().substring(0,2)));
            calendarFim.set(Calendar.MINUTE, Integer.parseInt(textHoraFinal.getText().substring(3,5)));
            // Equal times fail as well as reversed ones. For example, 08:00 to 08:00 gives
            // compareTo 0, so the warning is shown.
            if (calendarIni.compareTo(calendarFim)>=0) {
                Funcoes.mensagem(this, "A hora final padrão deve ser maior que a hora inicial padrão.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textHoraFinal);
                return false;
            }
            // verificando o preenchimento da hora inicial almoço
            if (!Funcoes.textoVazio(textHoraInicialAlmoco) &&
                 Funcoes.textoVazio(textHoraFinalAlmoco)) {
                Funcoes.mensagem(this, "A hora final do almoço deve ser informada ou a hora inicial do almoço deve ser removida.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textHoraFinalAlmoco);
                return false;
            }
            // verificando o preenchimento da hora final almoço
            if (!Funcoes.textoVazio(textHoraFinalAlmoco) &&
                 Funcoes.textoVazio(textHoraInicialAlmoco)) {
                Funcoes.mensagem(this, "A hora inicial do almoço deve ser informada ou a hora final do almoço deve ser removida.", JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textHoraInicialAlmoco);
                return false;
            }
            // verificando a lógica dos campos de horário de almoço
            if (!Funcoes.textoVazio(textHoraInicialAlmoco) &&
                !Funcoes.textoVazio(textHoraFinalAlmoco)) {
                // The same two calendars are reused for the lunch times, so they still share one
                // date and compare only by hour and minute.
                calendarIni.set(Calendar.HOUR_OF_DAY, Integer.parseInt(textHoraInicialAlmoco.getText().substring(0,2)));
                calendarIni.set(Calendar.MINUTE, Integer.parseInt(textHoraInicialAlmoco.getText().substring(3,5)));
                calendarFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(textHoraFinalAlmoco.getText().substring(0,2)));
                calendarFim.set(Calendar.MINUTE, Integer.parseInt(textHoraFinalAlmoco.getText().substring(3, 5)));
                if (calendarIni.compareTo(calendarFim)>=0) {
                    Funcoes.mensagem(this, "A hora final do almoço deve ser maior que a hora inicial do almoço.", JOptionPane.WARNING_MESSAGE);
                    ScreenUtil.requisitarFoco(textHoraFinalAlmoco);
                    return false;
                }
            }
        // verificando os campos referentes à marcação de horários de agenda específicos para cada dia
        // da semana
        } else {
            // Days are checked from Sunday to Saturday, and the first day that fails stops
            // validation with its own message.
            if (!validaCamposDiasSemana(panelDomingo)) {
                return false;
            }
            if (!validaCamposDiasSemana(panelSegunda)) {
                return false;
            }
            if (!validaCamposDiasSemana(panelTerca)) {
                return false;
            }
            if (!validaCamposDiasSemana(panelQuarta)) {
                return false;
            }
            if (!validaCamposDiasSemana(panelQuinta)) {
                return false;
            }
            if (!validaCamposDiasSemana(panelSexta)) {
                return false;
            }
            if (!validaCamposDiasSemana(panelSabado)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the default-field rules to one weekday panel, with messages that include the panel
     * title in lower case. A panel whose agendar flag is off always passes.
     */
    private boolean validaCamposDiasSemana(PanelIntervaloDia dia) {
        if (dia.getAgendar()) {
            // verificando o preenchimento da intervalo
            if (Funcoes.textoVazio(dia.getIntervalo())) {
                Funcoes.mensagem(this, "O intervalo de " + dia.getTitulo().toLowerCase() + " deve ser informado.", JOptionPane.WARNING_MESSAGE);
                dia.focalizarIntervalo();
                return false;
            }
            // verificando o preenchimento da hora inicial de agenda
            if (Funcoes.textoVazio(dia.getHoraInicial())) {
                Funcoes.mensagem(this, "A hora inicial de " + dia.getTitulo().toLowerCase() + " deve ser informada.", JOptionPane.WARNING_MESSAGE);
                dia.focalizarHoraInicial();
                return false;
            }
            // verificando o preenchimento da hora final de agenda
            if (Funcoes.textoVazio(dia.getHoraFinal())) {
                Funcoes.mensagem(this, "A hora final de " + dia.getTitulo().toLowerCase() + " deve ser informada.", JOptionPane.WARNING_MESSAGE);
                dia.focalizarHoraFinal();
                return false;
            }
            // verificando a logica da hora
            Date dataAtual          = new Date();
            GregorianCalendar calendarIni = new GregorianCalendar();
            calendarIni.setTime(dataAtual);
            calendarIni.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dia.getHoraInicial().substring(0,2)));
            calendarIni.set(Calendar.MINUTE, Integer.parseInt(dia.getHoraInicial().substring(3,5)));
            GregorianCalendar calendarFim = new GregorianCalendar();
            calendarFim.setTime(dataAtual);
            calendarFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dia.getHoraFinal().substring(0,2)));
            calendarFim.set(Calendar.MINUTE, Integer.parseInt(dia.getHoraFinal().substring(3,5)));
            if (calendarIni.compareTo(calendarFim)>=0) {
                Funcoes.mensagem(this, "A hora final de " + dia.getTitulo().toLowerCase() + " deve ser maior que a hora inicial.", JOptionPane.WARNING_MESSAGE);
                dia.focalizarHoraFinal();
                return false;
            }
            // verificando o preenchimento da hora inicial almoço
            if (!Funcoes.textoVazio(dia.getHoraInicialAlmoco()) &&
                 Funcoes.textoVazio(dia.getHoraFinalAlmoco())) {
                Funcoes.mensagem(this, "A hora final do almoço de " + dia.getTitulo().toLowerCase() + " deve ser informada ou a hora inicial do almoço deve ser removida.", JOptionPane.WARNING_MESSAGE);
                dia.focalizarAlmocoFinal();
                return false;
            }
            // verificando o preenchimento da hora final almoço
            if (!Funcoes.textoVazio(dia.getHoraFinalAlmoco()) &&
                 Funcoes.textoVazio(dia.getHoraInicialAlmoco())) {
                Funcoes.mensagem(this, "A hora inicial do almoço de " + dia.getTitulo().toLowerCase() + " deve ser informada ou a hora final do almoço deve ser removida.", JOptionPane.WARNING_MESSAGE);
                dia.focalizarAlmocoInicial();
                return false;
            }
            // verificando a lógica dos campos de horário de almoço
            if (dia.getHoraInicialAlmoco().length()>0 && dia.getHoraFinalAlmoco().length()>0) {
                calendarIni.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dia.getHoraInicialAlmoco().substring(0, 2)));
                calendarIni.set(Calendar.MINUTE, Integer.parseInt(dia.getHoraInicialAlmoco().substring(3, 5)));
                calendarFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dia.getHoraFinalAlmoco().substring(0, 2)));
                calendarFim.set(Calendar.MINUTE, Integer.parseInt(dia.getHoraFinalAlmoco().substring(3, 5)));
            }
            // When neither lunch time is filled, the calendars still hold the day's start and end,
            // which have already been checked to be in order, so this comparison passes.
            if (calendarIni.compareTo(calendarFim)>=0) {
                Funcoes.mensagem(this, "A hora final do almoço de " + dia.getTitulo().toLowerCase() + " deve ser maior que a hora inicial de almoço.", JOptionPane.WARNING_MESSAGE);
                dia.focalizarAlmocoFinal();
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void defineAcessos() {
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(ACESSO_INSERIR);
        setModuloEdita(ACESSO_EDITAR);
        setModuloApaga(ACESSO_APAGAR);
    }

    /**
     * Static so the screen's access code can be read without creating the form.
     */
    public static long getModuloAcesso() {
        return ACESSO_TELA;
    }

    @Override
    public void editar() {
        // Focus moves to the description only after the superclass has finished switching the form
        // over.
        super.editar();
        ScreenUtil.requisitarFoco(textDescricao);
    }

    @Override
    public void novo() {
        // Same as editar: focus goes to the description once the superclass has prepared the form.
        super.novo();
        ScreenUtil.requisitarFoco(textDescricao);
    }

    @Override
    public void salvar() {
        if (validaCampos()) {
            AbstractThreadBean bean = getBeanPreenchido();
            if (bean!=null) {
                try {
                    // The numeric argument is 0 when the status is 2 and 1 otherwise. This call
                    // uses a new service instance instead of the service field.
                    new SalaAtendimentoService().gravaAutoCopiaSemCommit(bean, (getStatus()==2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
                    // The code is read after the service call. A bean built outside status 3 got
                    // no code in getBeanPreenchido, and if getCodigo() returns null, toString
                    // throws and the catch block runs.
                    retornoParaPesquisa = ((SalaAtendimentoBean) bean).getCodigo().toString();
                    Conexao.arquivaSQL();
                    // The order matters: the fields are cleared first, then the status goes to 1,
                    // and controlaCampos disables the fields for that status.
                    limparCampos();
                    setStatus(1);
                    controlaCampos();
                } catch(Exception e) {
                    try {
                        // A failure in anulaSQL is only printed, and the user still sees the save
                        // error below.
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(),"Não foi possível salvar a sala de atendimento.\n"+e.getMessage(),e.getStackTrace());
                }
            }
        } 
    }

    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        // The column name that pairs with the code from getRetornoParaPesquisa.
        return "sal_codigo";
    }

    /**
     * Requires valid default start and end times, passes them to the CalcularIntervalo dialog, and
     * when it is confirmed writes the dialog's result into the default-interval field.
     */
    private void calcularIntervalo() {
        // Each missing or invalid time gets its own warning and stops the method before any dialog
        // opens.
        if (!Funcoes.verificaHora(textHoraInicial.getText())) {
            Funcoes.mensagem(this, "A hora inicial de agendamento deve ser informada.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!Funcoes.verificaHora(textHoraFinal.getText())) {
            Funcoes.mensagem(this, "A hora final de agendamento deve ser informada.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // novaInstancia may return null, and then the method does nothing.
        CalcularIntervalo cal = CalcularIntervalo.novaInstancia(this.getTopLevelAncestor());
        if (cal!=null) {
            cal.setHoraInicial(textHoraInicial.getText());
            cal.setHoraFinal(textHoraFinal.getText());
            cal.setVisible(true);
            // The result is read once setVisible(true) returns. When getOK is false, the interval
            // field is left unchanged.
            if (cal.getOK()) {
                Point aux = cal.getQuantidadeIntervalos();
                if (aux!=null) {
                    // A positive y is shown as leftover minutes before x is written. For example,
                    // a Point with x 35 and y 5 shows "Restou 5 minuto(s)." and then sets the
                    // field to "35", while y 0 writes x without any message.
                    if (aux.y>0) {
                        Funcoes.mensagem(this, "Restou " + aux.y + " minuto(s).", Funcoes.MENSAGEM_INFORMACAO);
                    }
                    // resgatando o valor do jdialog
                    textIntervaloPadrao.setText(String.valueOf(aux.x));
                }
            }
        }
    }
}
