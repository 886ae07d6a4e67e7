/*
 * A modal Swing dialog for building a batch of exam rows to send to an equipment interface. Each
 * code typed into the requisition field is split by criarDadosEtiqueta into filial, requisição and
 * optional recipient. validaRequisicao then scans the exames rows for matches and, when asked,
 * copies them into dadosAdicionados. For curve exams it looks up child exams through BDUtil and
 * adds one row per child. populateTable redraws the table from dadosAdicionados, with one line per
 * row or one line per exam code. Enviar keeps the dialog open while validarLote rejects a counter
 * already pending, and Cancelar empties the list before hiding.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.DadosEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ExameLote extends JDialog implements ActionListener {
    /**
     * User parameter key for the "show individually" checkbox; montaTela reads it on open and
     * fechar writes it back on close.
     */
    private static String PARAMETRO_MOSTRAR_INDIVIDUAL = "a15.exameLote.MostrarIndividual";

    /**
     * Source rows, each an Object[] whose columns are found through the index fields below;
     * getLinhas casts each element.
     */
    private ArrayList exames;
    /**
     * Column positions shared by source rows and by rows in dadosAdicionados, which are clones of
     * source rows with extra trailing elements, so the same indexes stay valid.
     */
    private int indexRequisicao;
    private int indexTubo;
    private int indexNomePaciente;
    private int indexExame;
    private int indexContador;
    private AbstractInterfaceamento equipamento;
    private JPanel panelRoot = new JPanel(new GridBagLayout());
    /**
     * Input for the scanned or typed code; its length decides how criarDadosEtiqueta splits it
     * into filial, requisição and recipient.
     */
    private TTextField textRequisicao = ComponenteFactory.novoTTextField(12,1);
    private TTextField textNomePaciente =
            ComponenteFactory.novoTTextField(50, 3);
    private TTextField textContador = ComponenteFactory.novoTTextField(5,1);
    private JButton buttonAddRequisicao =
            ComponenteFactory.novoJButton("OK",'o',this);
    private ModeloGridTable tableModel =
            new ModeloGridTable(new String[]{"Código","Paciente","Exame"});
    private JTable tableRequisicao = new JTable(tableModel);
    private JScrollPane scrollTable = new JScrollPane(tableRequisicao);
    private JPanel panelButton = new JPanel(new GridBagLayout());
    private JButton buttonEnviar = ComponenteFactory.novoJButton("Enviar",'e',this);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar",'c',this);
    private JCheckBox checkBoxAdicionarAuto = ComponenteFactory.novoJCheckBox("Adicionar Auto.",this);
    private JCheckBox checkMostrarIndividual = ComponenteFactory.novoJCheckBox("Mostrar Exames Individualmente",this);
    /**
     * Rows chosen for the batch. In grouped view, the exam column of one row can hold several
     * codes separated by single spaces, built up by atualizarLinha.
     */
    private ArrayList<Object[]> dadosAdicionados = new ArrayList<>();
    /**
     * Stays 0 when the shorter constructor is used, which also leaves localizaExameCurva false, so
     * the curve branch in validaRequisicao never runs for such dialogs.
     */
    private int indexInterface;
    private boolean localizaExameCurva;
    /**
     * Keys made of filial+requisição plus the zero-padded tube of each added row; validaRequisicao
     * checks them when deciding whether a curve exam is already in the grid.
     */
    private List<String> tuboAdicionadosNaGrid = new ArrayList<>();
    private int indexMaterial;

    /**
     * Full constructor: besides the shared columns, it sets the material and interface columns and
     * the flag that turns on child-exam lookup for curve exams.
     */
    public ExameLote(JFrame parent,ArrayList exames, int indexRequisicao,
                     int indexTubo,int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento, int indexMaterial, int indexInterface, boolean localizaExameCurva){
        super(parent);
        this.equipamento = equipamento;
        checkBoxAdicionarAuto.setSelected(true);
        this.exames = exames;
        this.indexRequisicao = indexRequisicao;
        this.indexTubo = indexTubo;
        this.indexNomePaciente = indexNomePaciente;
        this.indexExame = indexExame;
        this.indexContador = indexContador;
        this.indexMaterial = indexMaterial;
        this.indexInterface = indexInterface;
        this.localizaExameCurva = localizaExameCurva;
        montaTela();
    }

    /**
     * Short constructor without material, interface or curve settings; those fields keep their
     * defaults (0, 0, false), so only plain exam rows are handled.
     */
    public ExameLote(JFrame parent,ArrayList exames, int indexRequisicao,
                     int indexTubo,int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento){
        super(parent);
        this.equipamento = equipamento;
        this.exames = exames;
        this.indexRequisicao = indexRequisicao;
        this.indexTubo = indexTubo;
        this.indexNomePaciente = indexNomePaciente;
        this.indexExame = indexExame;
        this.indexContador = indexContador;
        montaTela();
    }

    /**
     * Builds the layout: labels on grid row 0, input fields on row 1, the table on row 2 spanning
     * four columns, and the button panel on row 3, then wires the focus and key listeners.
     */
    private void montaTela(){
        setPreferredSize(new Dimension(500,350));
        setTitle("Lote");
        setModal(true);
        setResizable(false);
        setLayout(new BorderLayout());
        checkBoxAdicionarAuto.setSelected(true);

        // Only a stored value equal to "true" (ignoring case) turns the checkbox on; a missing or
        // empty value leaves it off.
        String sMostrar = ParametrosUsuarios.getValor(PARAMETRO_MOSTRAR_INDIVIDUAL);
        if (!Funcoes.textoVazio(sMostrar) && sMostrar.equalsIgnoreCase("true")) {
            checkMostrarIndividual.setSelected(true);
        }

        tableModel.setColumnSize(new int[]{90,0,80},tableRequisicao);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Requisição"),c);

        c.gridx++;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        panelRoot.add(new JLabel("Paciente"),c);

        // The counter label and field exist only for equipment that sends a counter; with them the
        // OK button moves from grid column 2 to 3.
        if (equipamento.isContadorEnvio()) {
            c.gridx++;
            c.gridy = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            panelRoot.add(new JLabel("Contador"),c);
        }

        textRequisicao.setPreferredSize(new Dimension(100,20));
        textRequisicao.setMinimumSize(new Dimension(100,20));
        c.gridx=0;
        c.gridy=1;
        c.fill= GridBagConstraints.NONE;
        panelRoot.add(textRequisicao,c);

        textNomePaciente.setPreferredSize(new Dimension(90,20));
        textNomePaciente.setMinimumSize(new Dimension(90, 20));
        textNomePaciente.setEnabled(false);
        textNomePaciente.setEditable(false);
        textNomePaciente.setFocusable(false);
        c.gridx=1;
        c.fill= GridBagConstraints.HORIZONTAL;
        c.weightx = 1D;
        panelRoot.add(textNomePaciente,c);

        // c.gridx is 1 after the patient field, so the increment places the counter field in
        // column 2, under its label.
        if (equipamento.isContadorEnvio()) {
            textContador.setPreferredSize(new Dimension(65,20));
            textContador.setMinimumSize(new Dimension(65,20));
            c.gridx++;
            c.gridy=1;
            c.fill= GridBagConstraints.NONE;
            c.weightx = 0D;
            panelRoot.add(textContador,c);
        }

        buttonAddRequisicao.setPreferredSize(new Dimension(40,20));
        buttonAddRequisicao.setMinimumSize(new Dimension(40,20));
        // Lands in column 2 without a counter or column 3 with one, always right after the last
        // input field.
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0D;
        panelRoot.add(buttonAddRequisicao,c);

        c.gridx=0;
        c.gridy=2;
        c.fill= GridBagConstraints.BOTH;
        c.weighty = 1D;
        // Four columns covers the widest input row (requisição, patient, counter, button), so the
        // table stretches under all of them.
        c.gridwidth=4;
        panelRoot.add(scrollTable,c);

        GridBagConstraints cb = new GridBagConstraints();
        cb.gridx=0;
        cb.gridy=0;
        cb.anchor= GridBagConstraints.WEST;
        cb.weightx=1D;
        panelButton.add(checkBoxAdicionarAuto,cb);

        cb.gridx++;
        panelButton.add(checkMostrarIndividual,cb);

        cb.weightx=0D;
        cb.gridx++;
        panelButton.add(buttonEnviar,cb);
        cb.gridx++;
        panelButton.add(buttonCancelar,cb);

        c.gridx=0;
        c.gridy=3;
        c.weighty=0D;
        panelRoot.add(panelButton,c);

        // Leaving the field only validates (adicionaLista false) to show the patient name; when a
        // match is found and auto-add is on, addRequisicao validates again with adding enabled.
        textRequisicao.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                boolean requisicaoOk = validaRequisicao(false);
                if (requisicaoOk && checkBoxAdicionarAuto.isSelected()) {
                    addRequisicao();
                }
            }
            @Override
            public void focusGained(FocusEvent e) {
            }
        });

        tableRequisicao.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {

            }
            public void keyReleased(KeyEvent e) {

            }
            // Delete removes the selected entry and redraws the table. Space loads the entry for
            // editing only in grouped view, where each table line has the same index as its row in
            // dadosAdicionados.
            public void keyPressed(KeyEvent e) {
                if(tableRequisicao.getSelectedRowCount() > 0){
                    if(e.getKeyCode() == KeyEvent.VK_DELETE){
                        removerRequisicao(tableRequisicao.getSelectedRow());
                        populateTable();
                    }else if (e.getKeyCode() == KeyEvent.VK_SPACE && !mostrarExamesIndividualmente()) {
                        editaRequisicao();
                    }
                }
            }
        });

        add(panelRoot,BorderLayout.CENTER);
        Funcoes.montaEnter(panelRoot);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Dispatches the four controls that register this dialog as their listener.
     */
    public void actionPerformed(ActionEvent e){
        if(e.getSource() == buttonCancelar){
            // Emptying the list before hiding means getRequisicoes returns an empty list after a
            // cancel.
            dadosAdicionados.clear();
            fechar();
        }else if(e.getSource() == buttonAddRequisicao){
            addRequisicao();
        }else if(e.getSource() == buttonEnviar){
            // The dialog closes only when the batch passes validarLote; otherwise it stays open
            // with its rows.
            if(validarLote()){
                fechar();
            }
        }else if (e.getSource() == checkMostrarIndividual) {
            // Switching views only redraws from dadosAdicionados; the stored rows are not
            // regrouped or split.
            populateTable();
        }
    }

    private void fechar() {
        // Saves the checkbox state on both Enviar and Cancelar so the next dialog opens with the
        // same view.
        ParametrosUsuarios.setValor(PARAMETRO_MOSTRAR_INDIVIDUAL, mostrarExamesIndividualmente() ? "true" : "false");
        setVisible(false);
    }

    /**
     * Runs validation with adding enabled. The info message depends on the whole batch being
     * empty, not on this code, so it appears only while nothing at all has been added.
     */
    private void addRequisicao() {
        validaRequisicao(true);

        if(dadosAdicionados.size() == 0){
            Funcoes.mensagem(this,"Exame não localizado ou já enviado.",
                    Funcoes.MENSAGEM_INFORMACAO);
        }
        populateTable();
        // Clears both fields and returns focus so the next code can be scanned right away.
        textRequisicao.setText("");
        textNomePaciente.setText("");
        ScreenUtil.requisitarFoco(textRequisicao);

        ScreenUtil.requisitarFoco(textRequisicao);
    }

    @SuppressWarnings( "unchecked" )
    private boolean validaRequisicao(boolean adicionaLista){
        // An empty field returns false without any message.
        if(codigoDoTuboEstaVazio()){
            return false;
        }

        boolean achou = false;
        boolean jaAdicionada = false;
        DadosEtiqueta etiquetaGeral = criarDadosEtiqueta();

        // Rejects the code when the typed counter equals the counter stored on any added row; a
        // null stored counter never matches because equalsIgnoreCase(null) is false.
        if(contadorFoiAdicionado()){
            Funcoes.mensagem(this,"Contador já adicionado!", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }

        // Each source row matches when the parsed filial+requisição equals either the row's full
        // filial+requisição column or only its requisição part after the filial digits.
        String novaFilialRequisicao = etiquetaGeral.getFilialRequisicao();
        for (int indiceLinha = 0;indiceLinha < exames.size();indiceLinha++) {
            Object[] linha = getLinhas(indiceLinha);
            // Pads the row's tube to the configured tube digit count so it can be compared with
            // the recipient part of a full typed code.
            String recipiente = Funcoes.preencheZero(linha[indexTubo].toString(),
                    ParametrosGerais.getDigitosTuboTubo());
            // Local copy of the row's space-separated exam codes, shadowing the field; the
            // for-each below walks an array split once, so trimming this string does not change
            // which codes are visited.
            String exames = linha[indexExame].toString();
            boolean ehCurva = false;

            List<BDExame> examesFilho = new ArrayList<>();
            if(novaFilialRequisicao.equalsIgnoreCase(getFilialRequisicao(linha)) ||
                    novaFilialRequisicao.equalsIgnoreCase(getRequisicao(linha))){
                for (String exame : exames.split(" ")) {
                    // Child lookup runs only when curve handling is on and both the interface and
                    // material columns are configured (index above -1).
                    if (localizaExameCurva && indexInterface > -1 && indexMaterial > -1){
                        try {
                            // When the code has children, ehCurva comes from BDUtil and the code
                            // is removed from the local list, with doubled spaces collapsed and
                            // the ends trimmed.
                            examesFilho.addAll(getExamesFilho(etiquetaGeral.getRecipiente(), linha, recipiente, exame));
                            if (!examesFilho.isEmpty()){
                                ehCurva = BDUtil.isExameCurva(getFilial(linha), getInterfaceamento(linha), exame, linha[indexMaterial].toString());
                                exames = exames.replaceAll(exame, "");
                                exames = exames.replaceAll("  ", " ");
                                exames = exames.trim();
                            }
                        } catch (SQLException e) {
                            // A database error is shown and the loop goes on with whatever
                            // children were gathered before the failure.
                            ErrorLogger.mostraMensagem(null,e.toString()+"\n"+
                                    e.getMessage(), e.getStackTrace());
                        }
                    }

                    // Reset for each code; the scan below sets it only for curve exams, so plain
                    // exams rely on foiAdicionado later to skip duplicates.
                    jaAdicionada = false;
                    // The loop does not stop at a match, so each matching added row overwrites
                    // jaAdicionada and the last match decides it.
                    for(int indiceLinhaAdicionada = 0;indiceLinhaAdicionada < dadosAdicionados.size();indiceLinhaAdicionada++){
                        DadosEtiqueta etiquetaAdicionado = criarDadosEtiquetaAdicionado(indiceLinhaAdicionada);
                        if (localizaExameCurva && ehCurva){
                            if (tuboAdicionadosNaGrid.contains(etiquetaAdicionado.getTubo())){ //Contem um filho adicionado no grid
                                jaAdicionada = false;
                                achou = true;
                            }
                            else if (dadosAdicionadosSaoEquivalentes(linha, recipiente, exame, etiquetaAdicionado)){
                                jaAdicionada = true;
                                achou = true;
                            }
                        }
                    }

                    // When not already present, the patient name is shown whether or not rows are
                    // added.
                    if(!jaAdicionada){
                        textNomePaciente.setText(linha[indexNomePaciente].toString());
                        if(adicionaLista) {
                            // permite adicionar o exame com recipiente vinculado da curva
                            if (localizaExameCurva && ehCurva){
                                String etiqueta = novaFilialRequisicao + etiquetaGeral.getRecipiente();
                                // Shallow copy so the source row in exames is never changed; the
                                // same copy is reused for every child and then copied into a new
                                // array.
                                Object[] linhaNew = linha.clone();
                                int contador = 0;
                                for (int indiceFilho = 0; indiceFilho < examesFilho.size(); indiceFilho++) {
                                    String codExame = new String(examesFilho.get(indiceFilho).getExame());
                                    linhaNew[indexExame] = codExame.toString();
                                    // Uses the child's own recipient when BDUtil gives one,
                                    // otherwise the recipient typed in the full tube code.
                                    String tuboAux = examesFilho.get(indiceFilho).getRecipienteFilho() != null ? examesFilho.get(indiceFilho).getRecipienteFilho() : etiquetaGeral.getRecipiente();
                                    linhaNew[indexTubo] = tuboAux;
                                    linhaNew[indexMaterial] = examesFilho.get(indiceFilho).getMaterial();
                                    // The row's last original column is overwritten with the curve
                                    // flag, then linhaNew2 adds one more element holding
                                    // filial+requisição plus the tube.
                                    linhaNew[linhaNew.length - 1] = ehCurva;
                                    Object[] linhaNew2 = new Object[linhaNew.length + 1];
                                    System.arraycopy(linhaNew, 0, linhaNew2, 0, linhaNew.length);
                                    linhaNew2[linhaNew2.length - 1] = novaFilialRequisicao + tuboAux;
                                    try {
                                        // Related requisições (the true argument) are passed so
                                        // the child's status is looked up across all of them.
                                        Integer[] requisicoes = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, getRequisicao(linha), true);
                                        String recipienteFilho = examesFilho.get(indiceFilho).getRecipienteFilho() != null ? examesFilho.get(indiceFilho).getRecipienteFilho() : linhaNew[indexTubo].toString();
                                        Integer situacaoExame = BDUtil.getExmSituacaoFilho(etiquetaGeral.getFilial(),
                                                getInterfaceamento(linha),
                                                requisicoes,
                                                examesFilho.get(indiceFilho).getExame(),
                                                examesFilho.get(indiceFilho).getMaterial(),
                                                recipienteFilho);
                                        // verifica se deve adicionar na grid individualmente
                                        if (
                                                mostrarExamesIndividualmente() &&
                                                existeExameParaAgrupar(linhaNew2, codExame.toString())
                                        ){
                                            if(!foiAdicionado(linhaNew2)) {
                                                atualizarLinha(linhaNew2, codExame.toString());
                                            }
                                        } else {
                                            podeAdicionarGrid(novaFilialRequisicao, contador, tuboAux, linhaNew2, situacaoExame, recipienteFilho);
                                        }
                                    } catch (SQLException e) {
                                        ErrorLogger.mostraMensagem(null,e.toString()+"\n"+
                                                e.getMessage(), e.getStackTrace());
                                    }
                                }
                            } else {
                                // Plain exam path: the row grows by one element, which is then
                                // replaced with the curve flag, and the exam column is narrowed to
                                // the single code being handled.
                                Object[] novaLinha = ArraysUtil.concatenar(linha.clone(), new Object[]{getTextoDigitado()});
                                novaLinha[novaLinha.length - 1] = ehCurva;
                                novaLinha[indexExame] = exame;

                                // verifica se deve adicionar na grid individualmente
                                if (
                                    !mostrarExamesIndividualmente() &&
                                    existeExameParaAgrupar(novaLinha, exame)
                                ){
                                    atualizarLinha(novaLinha, exame);
                                }
                                else {
                                    // With a full tube code, only source rows whose padded tube
                                    // equals the typed recipient are added; with a shorter code,
                                    // every tube of the requisição is added.
                                    if(tamanhoDoTuboEhValido()) {
                                        if (etiquetaGeral.getRecipiente().equalsIgnoreCase(recipiente)) {
                                            if(!foiAdicionado(novaLinha, exame)) {
                                                adicionarNaGrid(novaFilialRequisicao, novaLinha, exame);
                                            }
                                        }
                                    } else {
                                        if (!foiAdicionado(novaLinha, exame)) {
                                            adicionarNaGrid(novaFilialRequisicao, novaLinha, exame);
                                        }
                                    }
                                }
                            }
                        }
                        // Set even when adicionaLista is false, so a focus-lost validation that
                        // finds the row lets auto-add proceed.
                        achou = true;
                    }
                    // Clears the children and the flag so they do not carry over to the next exam
                    // code of the same row.
                    examesFilho.clear();
                    ehCurva = false;
                }
            }
        }

        // Shows a message, clears both fields and refocuses the input when no source row matched
        // or every match was already present.
        if(!achou){
            Funcoes.mensagem(this,"Requisição não encontrada!",
                    Funcoes.MENSAGEM_INFORMACAO);
            textRequisicao.setText("");
            textNomePaciente.setText("");
            ScreenUtil.requisitarFoco(textRequisicao);
        }

        return achou;
    }

    /**
     * Adds a child only if its situation from the database is 0 and its tube equals the resolved
     * child recipient, and only when an identical row is not already present.
     */
    private void podeAdicionarGrid(String novaFilialRequisicao, int contador, String tuboAux, Object[] linhaNew2,
                                   Integer situacaoExame, String recipienteFilho) {
        // só adiciona o exame filho com situação 0 e do recipiente correspondente
        if (
                situacaoExame == 0 &&
                tuboAux.equalsIgnoreCase(recipienteFilho)
        ){
            if(!foiAdicionado(linhaNew2)) {
                adicionarNaGrid(novaFilialRequisicao, contador, tuboAux, linhaNew2);
            }
        }
    }

    /**
     * True when any added row's exam text contains the code as a substring, so a code like "GL"
     * would also match a row holding "GLI".
     */
    private boolean exameEstaAgrupado(String exame) {
        for (Object[] dadosLinha : dadosAdicionados) {
            if (getExame(dadosLinha).contains(exame)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings( "unchecked" )
    private void atualizarLinha(Object[] linhaNew2, String exame) {
        for (Object[] dadosLinha: dadosAdicionados
                //             Mesmo recipiente                      Mesma filial+requisicao                                         Mesmo Paciente
             ) {
            if (getRecipiente(dadosLinha).equalsIgnoreCase(getRecipiente(linhaNew2)) &&
                    getFilialRequisicao(dadosLinha).equalsIgnoreCase(getFilialRequisicao(linhaNew2)) &&
                    getPaciente(dadosLinha).equalsIgnoreCase(getPaciente(linhaNew2)) &&
                    !(" " + getExame(dadosLinha) + " ").contains(" " + exame + " ")
                    ) {
                dadosLinha[indexExame] = new String(dadosLinha[indexExame].toString() + " " + exame);
            }
        }
    }

    private boolean mostrarExamesIndividualmente() {
        return checkMostrarIndividual.isSelected();
    }

    @SuppressWarnings( "unchecked" )
    private boolean existeExameParaAgrupar(Object[] linha, String exame) {
        for (Object[] dadosLinha: dadosAdicionados
            //             Mesmo recipiente                      Mesma filial+requisicao                                         Mesmo Paciente
        ) {
            if (getRecipiente(dadosLinha).equalsIgnoreCase(getRecipiente(linha)) &&
                    getFilialRequisicao(dadosLinha).equalsIgnoreCase(getFilialRequisicao(linha)) &&
                    getPaciente(dadosLinha).equalsIgnoreCase(getPaciente(linha))
                    ) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings( "unchecked" )
    private void adicionarNaGrid(String novaFilialRequisicao, int contador, String tuboAux, Object[] linhaNew2) {
        if (!foiAdicionado(linhaNew2)) {
            // The typed counter is copied into the row only for counter-sending equipment and a
            // non-empty field; otherwise the cloned column value is kept.
            if(equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
                linhaNew2[indexContador] = textContador.getText();
            dadosAdicionados.add(contador,linhaNew2);
            // Records the child tube key used by the curve-exam check in validaRequisicao.
            tuboAdicionadosNaGrid.add(novaFilialRequisicao + preencherZeroRecipiente(tuboAux));
            contador++;
        }
    }

    @SuppressWarnings( "unchecked" )
    private void adicionarNaGrid(String novaFilialRequisicao, Object[] linha, String exame) {
        Integer.valueOf(getRequisicao(linha)).toString();

        String requisicaoDigitado = getTextoDigitado();
        if (requisicaoDigitado.length() >= ParametrosGerais.getDigitosTuboRequisicao()){
            requisicaoDigitado = Integer.valueOf(getTextoDigitado().substring(ParametrosGerais.getDigitosTuboFilial())).toString();
        }

        // The last element is the typed code, which comes from the field's text and so is not
        // null, letting the guard below pass.
        Object[] novaLinha = ArraysUtil.concatenar(linha.clone(),new Object[]{getTextoDigitado()});
        Object tuboDaLinha = novaLinha[novaLinha.length - 1];

        if(!foiAdicionado(novaLinha) && tuboDaLinha != null) {
            if(!foiAdicionado(novaLinha)) {
                if(equipamento.isContadorEnvio() && !Funcoes.textoVazio(textContador.getText()))
                    novaLinha[indexContador] = textContador.getText();
                dadosAdicionados.add(novaLinha);
                // Tracks filial+requisição plus the typed code padded to the tube digit count.
                tuboAdicionadosNaGrid.add(novaFilialRequisicao + preencherZeroRecipiente(getTextoDigitado()));
            }
        }
    }

    /**
     * Duplicate test: exam text must be equal with case counting, while filial, requisição, padded
     * recipient, material and patient are compared ignoring case.
     */
    private boolean foiAdicionado (Object[] outra) {
        for (Object[] linha : dadosAdicionados) {
            if (
                    getExame(linha).equals(getExame(outra)) &&
                    getFilial(linha).equalsIgnoreCase(getFilial(outra)) &&
                    getRequisicao(linha).equalsIgnoreCase(getRequisicao(outra)) &&
                    getRecipiente(linha).equalsIgnoreCase(getRecipiente(outra)) &&
                    getMaterial(linha).equalsIgnoreCase(getMaterial(outra)) &&
                    getPaciente(linha).equalsIgnoreCase(getPaciente(outra))
               ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test against a single code; in grouped view a stored "GLI URE" does not equal "GLI", so
     * only rows whose exam column is exactly that code count.
     */
    private boolean foiAdicionado (Object[] outra, String exame) {
        for (Object[] linha : dadosAdicionados) {
            if (
                    getExame(linha).equals(exame) &&
                    getFilial(linha).equalsIgnoreCase(getFilial(outra)) &&
                    getRequisicao(linha).equalsIgnoreCase(getRequisicao(outra)) &&
                    getRecipiente(linha).equalsIgnoreCase(getRecipiente(outra)) &&
                    getMaterial(linha).equalsIgnoreCase(getMaterial(outra)) &&
                    getPaciente(linha).equalsIgnoreCase(getPaciente(outra))
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Left-pads with zeros to the configured tube digit count so tubes like "3" and "03" compare
     * equal as strings.
     */
    private String preencherZeroRecipiente(String tuboAux) {
        return Funcoes.preencheZero(tuboAux, ParametrosGerais.getDigitosTuboTubo());
    }

    private String preencherZeroRequisicao(String tuboAux) {
        return Funcoes.preencheZero(tuboAux, ParametrosGerais.getDigitosTuboRequisicao());
    }

    /**
     * Equivalent when filial+requisição and recipient are equal as exact strings and the exam code
     * matches ignoring case.
     */
    private boolean dadosAdicionadosSaoEquivalentes(Object[] linhaGeral, String recipienteGeral, String exameGeral, DadosEtiqueta etiquetaAdicionado) {
        return getFilialRequisicao(linhaGeral).equals(etiquetaAdicionado.getFilialRequisicao()) &&
                recipienteGeral.equals(etiquetaAdicionado.getRecipiente()) &&
                etiquetaAdicionado.getExame().equalsIgnoreCase(exameGeral);
    }

    /**
     * Builds a label view of an added row; null requisição or tube columns become empty strings,
     * and the exam is read only when the tube is present.
     */
    private DadosEtiqueta criarDadosEtiquetaAdicionado(int indiceLinhaAdicionada) {
        Object[] exameRequisicaoAdicionada = dadosAdicionados.get(indiceLinhaAdicionada);
        String filialRequisicaoAdicionada = "";
        if(exameRequisicaoAdicionada[indexRequisicao] != null) {
            filialRequisicaoAdicionada = getFilialRequisicao(exameRequisicaoAdicionada);
        }

        String recipienteAdicionado = "";
        String exameAdicionado = "";
        if (exameRequisicaoAdicionada[indexTubo]!= null) {
            recipienteAdicionado = Funcoes.preencheZero(exameRequisicaoAdicionada[indexTubo].toString(), ParametrosGerais.getDigitosTuboTubo());
            exameAdicionado = exameRequisicaoAdicionada[indexExame].toString();
        }

        return new DadosEtiqueta(filialRequisicaoAdicionada,exameAdicionado, recipienteAdicionado);
    }

    /**
     * Only counter-sending equipment with a non-empty batch is checked; the typed text is compared
     * with each stored counter ignoring case.
     */
    private boolean contadorFoiAdicionado() {
        if(equipamento.isContadorEnvio() && dadosAdicionados.size() > 0){
            for(int i=0;i<dadosAdicionados.size();i++){
                Object[] req = dadosAdicionados.get(i);
                String cont = req[indexContador] == null ? null : req[indexContador].toString();
                if(textContador.getText().equalsIgnoreCase(cont)){
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Classifies the typed code by length, with the full tube length checked first. For example,
     * with 2 filial, 6 requisição and 2 tube digits, "0100012303" gives "01000123" and recipient
     * "03", "01000123" gives filial "01" and requisição "000123", and "123" gives the default
     * filial with requisição "000123".
     */
    private DadosEtiqueta criarDadosEtiqueta() {
        DadosEtiqueta etiqueta = new DadosEtiqueta(Variaveis.filialPadrao,getTextoDigitado());
        if (tamanhoDoTuboEhValido()) {
            String filialRequisicao = getTextoDigitado().substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            String recipiente = getTextoDigitado().substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao(), getTextoDigitado().length());
            etiqueta = new DadosEtiqueta(filialRequisicao, "", recipiente);
        } else if (tamanhoDoTuboEhFilialRequisicao()) {
            etiqueta = new DadosEtiqueta(getFilialDoTubo(), getRequisicaoDoTubo());
        } else if (tamanhoDoTuboEhRequisicao()) {
            etiqueta = new DadosEtiqueta(preecherZeroFilial(Variaveis.filialPadrao), preencherZeroRequisicao(getTextoDigitado()));
        } else {
            // Fallback for lengths matching none of the three cases (7, 9 or more than 10 with the
            // digits above). It pads the filial and either cuts the requisição after the filial
            // digits or zero-pads it.
            String filial = Funcoes.preencheZero(etiqueta.getFilial(),ParametrosGerais.getDigitosTuboFilial());
            String requisicao = etiqueta.getLenghtRequisicao() > ParametrosGerais.getDigitosTuboRequisicao() ?
                    etiqueta.getRequisicao().substring(ParametrosGerais.getDigitosTuboFilial(),Math.min(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao(), etiqueta.getRequisicao().length())) :
                    Funcoes.preencheZero(etiqueta.getRequisicao(),ParametrosGerais.getDigitosTuboRequisicao());
            etiqueta = new DadosEtiqueta(filial, requisicao);
        }

        return etiqueta;
    }

    private String preecherZeroFilial(String tuboAux) {
        return Funcoes.preencheZero(tuboAux, ParametrosGerais.getDigitosTuboFilial());
    }

    /**
     * Any length up to the requisição digit count counts as a bare requisição, including a single
     * digit.
     */
    private boolean tamanhoDoTuboEhRequisicao() {
        return getLenghtDoTubo() <= getLenghtDaRequisicaoNaConfiguracao();
    }

    private boolean tamanhoDoTuboEhFilialRequisicao() {
        return getLenghtDoTubo() == getLenghtDaFilialRequisicaoNaConfiguracao();
    }

    /**
     * Queries children for the row's own requisição first; only when that finds none does
     * validaCurvaRequisicaoFilha look through the related requisições.
     */
    private List<BDExame> getExamesFilho(String tubo, Object[] linha, String rec, String exame) throws SQLException {
        List<BDExame> examesFilho = new ArrayList<>();
        if (tamanhoDoTuboEhValido()) {
            examesFilho.addAll(getExamesFilho(getFilial(linha), getInterfaceamento(linha), getRequisicao(linha), exame, linha[indexMaterial].toString(), rec));
        } else {
            examesFilho.addAll(getExamesFilho(getFilial(linha), getInterfaceamento(linha), getRequisicao(linha), exame, linha[indexMaterial].toString(), rec));
        }
        examesFilho.addAll(validaCurvaRequisicaoFilha(linha, rec, exame, examesFilho));
        return examesFilho;
    }

    /**
     * Returns the children of the first related requisição that has any and stops there; a null
     * array or no hits give an empty list.
     */
    private List<BDExame> validaCurvaRequisicaoFilha(Object[] linha, String rec, String exame, List<BDExame> examesFilho) throws SQLException {
        List<BDExame> examesFilhoDesm = new ArrayList<>();
        if (examesFilho.isEmpty()){
            Integer[] requisicoes = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, getRequisicao(linha), false);
            if (requisicoes != null) {
                for (Integer req : requisicoes) {
                    List<BDExame> exames = getExamesFilho(getFilial(linha), getInterfaceamento(linha), req.toString(), exame, linha[indexMaterial].toString(), rec);
                    if (!exames.isEmpty()) {
                        examesFilhoDesm.addAll(exames);
                        return examesFilhoDesm;
                    }
                }
            }
        }

        return examesFilhoDesm;
    }

    /**
     * Reads the interface column; only called when indexInterface is above -1, as checked in
     * validaRequisicao.
     */
    private String getInterfaceamento(Object[] linha) {
        return  linha[indexInterface].toString();
    }

    /**
     * Splits the filial+requisição column at the filial digit count; with 2 filial digits,
     * "01000123" yields requisição "000123" and getFilial yields "01".
     */
    private String getRequisicao(Object[] linha) {
        return getFilialRequisicao(linha).substring(ParametrosGerais.getDigitosTuboFilial());
    }

    private String getFilial(Object[] linha) {
        return getFilialRequisicao(linha).substring(0, ParametrosGerais.getDigitosTuboFilial());
    }

    private String getFilialRequisicao(Object[] linha) {
        return linha[indexRequisicao].toString();
    }

    /**
     * Both tube helpers assume the typed text is at least filial+requisição long, as checked
     * before they are called in criarDadosEtiqueta.
     */
    private String getFilialDoTubo() {
        return getTextoDigitado().substring(0, ParametrosGerais.getDigitosTuboFilial());
    }

    private String getRequisicaoDoTubo() {
        return getTextoDigitado().substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
    }

    private String getExame(Object[] linha) {
        return linha[indexExame].toString();
    }

    private String getRecipiente(Object[] linha) {
        return preencherZeroRecipiente(linha[indexTubo].toString());
    }

    private String getMaterial(Object[] linha) {
        return linha[indexMaterial].toString();
    }

    private String getPaciente(Object[] linha) {
        return linha[indexNomePaciente].toString();
    }

    /**
     * Source rows are stored untyped, so each is cast to Object[] when read.
     */
    private Object[] getLinhas(int i) {
        return (Object[])exames.get(i);
    }

    private boolean codigoDoTuboEstaVazio() {
        return Funcoes.textoVazio(getTextoDigitado());
    }

    /**
     * A full tube code has exactly filial + requisição + tube digits; longer or shorter text fails
     * the test.
     */
    private boolean tamanhoDoTuboEhValido() {
        return getLenghtDoTubo() == getLenghtDoTuboNaConfiguracao();
    }

    private int getLenghtDoTuboNaConfiguracao() {
        return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
    }

    private int getLenghtDaFilialRequisicaoNaConfiguracao() {
        return ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
    }

    private int getLenghtDaRequisicaoNaConfiguracao() {
        return ParametrosGerais.getDigitosTuboRequisicao();
    }

    private int getLenghtDoTubo() {
        return getTextoDigitado().length();
    }

    /**
     * Text after the filial+requisição digits, or the whole text when it is shorter than that
     * prefix.
     */
    private String getRecipienteDoTubo() {
        Integer tamanhoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
        if(tamanhoTubo <= textRequisicao.getText().length()){
            return textRequisicao.getText().substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        } else {
            return textRequisicao.getText();
        }
    }

    private String getTextoDigitado() {
        return textRequisicao.getText();
    }



    /**
     * Delegates the child-exam query to BDUtil with filial, interface, requisição, exam and
     * material.
     */
    private List<BDExame> getExamesFilho(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
        return BDUtil.getDesmExamesFilhosX(
                fil_codigo,
                int_codigo,
                req_codigo,
                exa_codigo,
                mco_codigo
        );
    }

    /**
     * Removes every table line, then adds one line per stored row in grouped view or one line per
     * space-separated code in individual view. After each row the last line is selected and
     * scrolled into view, so the newest entry ends up highlighted.
     */
    private void populateTable(){
        while(tableRequisicao.getRowCount() > 0){
            tableModel.removeLine(0);
        }

        for(int i=0;i<dadosAdicionados.size();i++){
            Object[] o = dadosAdicionados.get(i);
            if (!mostrarExamesIndividualmente()) {
                String[] line = new String[3];
                line[0] = getFilialRequisicao(o);
                line[1] = o[indexNomePaciente].toString();
                line[2] = getExame(o);
                tableModel.addLine(line);
            } else {
                String[] exames = getExame(o).split(" ");
                for (String e : exames) {
                    String[] line = new String[3];
                    line[0] = getFilialRequisicao(o);
                    line[1] = o[indexNomePaciente].toString();
                    line[2] = e;
                    tableModel.addLine(line);
                }
            }
            tableRequisicao.scrollRectToVisible(tableRequisicao.getCellRect(tableModel.getRowCount()-1,0,false));
            tableRequisicao.setRowSelectionInterval(tableModel.getRowCount()-1,tableModel.getRowCount()-1);
        }
        // Sets the same model object again, after the line-by-line rebuild above.
        tableRequisicao.setModel(tableModel);
    }

    /**
     * Returns the live list rather than a copy; it is empty after Cancelar and holds the batch
     * after Enviar.
     */
    public ArrayList getRequisicoes(){
        return dadosAdicionados;
    }

    @SuppressWarnings( "unchecked" )
    private boolean validarLote() {
        ((AbaDefaultPendentes)equipamento.examesPendentes).reloadExames();
        ArrayList pendentes = ((AbaDefaultPendentes)equipamento.examesPendentes).getExames();

        for(int i=0;i<dadosAdicionados.size();i++){
            Object[] req = dadosAdicionados.get(i);
            int requisicao = Integer.parseInt(getFilialRequisicao(req));
            int tubo = Integer.parseInt(req[indexTubo].toString());
            int row = validaExisteExame(requisicao,tubo);

            if(row >=0 && req[indexContador] != null){
                int contador = Integer.parseInt(req[indexContador].toString());
                if(validaExisteExamePendente(contador,pendentes)){
                    Funcoes.mensagem(this,"O contador "+contador+" já esta cadastrado\n" +
                            "para exame que espera retorno!",Funcoes.MENSAGEM_INFORMACAO);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Numeric comparison ignores leading zeros, so tube "03" matches "3"; returns the first
     * matching source index or -1.
     */
    private int validaExisteExame(int requisicao, int tubo) {
        for(int i=0;i<exames.size();i++){
            Object[] exame = getLinhas(i);
            int requisicaoExame = Integer.parseInt(getFilialRequisicao(exame));
            int tuboExame = Integer.parseInt(exame[indexTubo].toString());

            if(requisicao == requisicaoExame && tubo == tuboExame){
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings( "unchecked" )
    private boolean validaExisteExamePendente(int contador, ArrayList pendentes) {
        for(int i=0;i<pendentes.size();i++){
            Object[] pendente = (Object[])pendentes.get(i);
            int contadorExame = Integer.parseInt(pendente[indexContador].toString());
            if(contador == contadorExame){
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings( "unchecked" )
    private void editaRequisicao() {
        if(equipamento.isContadorEnvio()){
            int row = tableRequisicao.getSelectedRow();
            Object[] req = dadosAdicionados.get(row);

            textRequisicao.setText(getFilialRequisicao(req));
            textNomePaciente.setText(req[indexNomePaciente].toString());
            textContador.setText(req[indexContador].toString());
            textContador.grabFocus();
        }
    }

    /**
     * Grouped view removes the row at the table index. Individual view removes the selected code
     * from every added row with the same filial+requisição, drops rows left with no codes, and
     * uses i-- so the element after a removed row is not skipped.
     */
    private void removerRequisicao(int row){
        if(!mostrarExamesIndividualmente()) {
            dadosAdicionados.remove(row);
        } else {
            String requisicao = tableRequisicao.getValueAt(row, 0).toString();
            for(int i = 0; i<dadosAdicionados.size(); i++) {
                Object[] req = dadosAdicionados.get(i);
                String reqCodigo = getFilialRequisicao(req);
                if (requisicao.equals(reqCodigo)) {
                    String[] exames = getExame(req).split(" ");
                    String exameRemover = tableRequisicao.getValueAt(row, 2).toString();
                    if (exames.length == 1 && exames[0].equals(exameRemover)) {
                        dadosAdicionados.remove(i--);
                    } else {
                        StringBuilder exas = new StringBuilder();
                        for (String e : exames) {
                            if (!e.equals(exameRemover)) {
                                exas.append(e).append(" ");
                            }
                        }
                        if (exas.toString().trim().length() == 0) {
                            dadosAdicionados.remove(i--);
                        } else {
                            req[indexExame] = exas.toString().trim();
                        }
                    }
                }
            }
        }
    }

}
