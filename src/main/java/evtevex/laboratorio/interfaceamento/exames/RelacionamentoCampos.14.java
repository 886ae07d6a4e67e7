package evtevex.laboratorio.interfaceamento.exames;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that holds two panels: a column of radio buttons for electrolytes and ions, and a
 * scrolling list of food names taken from Exame constants.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {
	
    /**
     * BorderLayout is required here because montaPanelGenarrayt places its children by region.
     */
    JPanel genarrayt = new JPanel(new BorderLayout());
	/**
	 * GridBagLayout is required here because montaPanelEletrolitosIons adds every child with
	 * GridBagConstraints.
	 */
	JPanel eletrolitosIons = new JPanel(new java.awt.GridBagLayout());
	RRadioButton eletrolitosK = new RRadioButton("K⁺", "K");
	RRadioButton eletrolitosNa = new RRadioButton("Na⁺", "Na");
	RRadioButton eletrolitosCl = new RRadioButton("CL⁻", "CL");
	RRadioButton eletrolitosCa = new RRadioButton("CA²⁺ ", "CA");
	RRadioButton eletrolitosPh = new RRadioButton("pH", "pH");
	RRadioButton eletrolitosnCa = new RRadioButton("nCa", "nCa");
	RRadioButton eletrolitosiCa = new RRadioButton("iCa", "iCa");
	RRadioButton eletrolitostCa = new RRadioButton("tCa", "tCa");
	DefaultListModel<String> modeloListAlimentos = new DefaultListModel<String>();
	JList<String> alimentos = new JList<String>(modeloListAlimentos);
	/**
	 * The scroll pane is built around the list here, so its viewport already holds the list before
	 * montaPanelGenarrayt runs.
	 */
	JScrollPane scrollBar = new JScrollPane(alimentos);
	 
 	/** 
 	 * Prepara e posiciona os botões de eletrólitos e íons.
 	 * 
 	 */
 	private void montaPanelEletrolitosIons() {
 		// One constraints object is reused for every add. GridBagLayout keeps its own copy on each
 		// add, so later changes only affect components added afterwards.
 		GridBagConstraints c = new GridBagConstraints();
 		// NORTHWEST with HORIZONTAL fill and weightx 1 stretches each button across the column
 		// width while keeping its preferred height.
 		c.anchor = GridBagConstraints.NORTHWEST;
 		c.fill = GridBagConstraints.HORIZONTAL;
 		
 		c.gridx = 0;
 		c.gridy = 0;
 		c.weightx = 1;
 		c.weighty = 0;
 		c.gridwidth = 1;
 		c.gridheight = 1;
 		eletrolitosIons.add(eletrolitosK, c);
 		// Each button goes one row lower in column 0, filling rows 0 to 7. The on-screen order is
 		// set here, with iCa before nCa, not by the field order.
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosNa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosCl, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosCa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosPh, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosiCa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitosnCa, c);
 		c.gridy++;
 		eletrolitosIons.add(eletrolitostCa, c);
 		
 		// This empty filler sits at row 8 and has weighty 1, so it takes all extra vertical space.
 		// The buttons have weighty 0, so without it GridBagLayout would center the button block
 		// vertically.
 		JPanel pnl = new JPanel();     
 		c.gridx = 0;
 		c.gridy++;
 		// fill, weighty and gridwidth carry over in the shared constraints. They must change only
 		// after the last button has been added, or the buttons would stretch vertically too.
 		c.fill = GridBagConstraints.BOTH;
 		c.weightx = 1;
 		c.weighty = 1;
 		c.gridwidth = 6;
 		eletrolitosIons.add(pnl, c);
 	}
 	
 	/**
 	 * Monta o modelo com a lista de nomes dos alimentos.
 	 * 
 	 */
 	private void montaPanelGenarrayt(){
 		// Display order follows the order of these calls, roughly grouped as milk and egg,
 		// seafood, fruit, grains, herbs and spices, meat, nuts, vegetables, then other items. The
 		// model keeps duplicates, so calling this method again appends the whole list a second
 		// time.
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALFA_LACTOALBUMINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BETA_LACTOALBUMINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_BUFALA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASEINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_VACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CLARA_OVO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GEMA_OVO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_CABRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEITE_OVELHA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALGA_ESPAGUETE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALGA_SPIRULINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALGA_WAKAME);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ANCHOVA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CRACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ROBALO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARPA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAVIAR );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MARISCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BERBIGAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BACALHAU );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARANGUEIJO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LULA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PARGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ENGUIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_HADOQUE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PESCADA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ARENQUE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LAGOSTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAVALA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TAMBORIL );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MEXILHAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_POLVO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_OSTRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERCA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LUCIO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINGUADO_PLAICE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MOLUSCO_DE_NAVALHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SALMAO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SARDINHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VIEIRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAMARAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINGUADO_SOLE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CALAMAR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PEIXE_ESPADA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRUTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ATUM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINGUADO_TURBOT);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARAMUJO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_DAMASCO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABACATE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BANANA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMORA_PRETA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASSIS );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MIRTILO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CEREJA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CRANBERRY);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TAMARA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FIGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_UVA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GRAPEFRUIT );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GOIABA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_KIWI);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LIMAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LIMA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LICHIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANGA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MELAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMORA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NECTARINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AZEITONA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LARANJA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MAMAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PESSEGO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABACAXI);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMEIXA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ROMA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_UVA_PASSA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FRAMBOESA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GROSELHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_RUIBARBO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MORANGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TANGERINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TOMATE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MELANCIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CEVADA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRIGO_SARRACENO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MILHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CUSCUZ_MARROQUINO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRIGO_DURO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LINHACA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GLIADINA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MALTE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PAINCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AVEIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_POLENTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_QUINOA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ARROZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CENTEIO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ESPELTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRANSGLUTAMINASE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TRIGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FARELO_DE_TRIGO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALOE_VERA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ANIS);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANJERICAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LOURO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAMOMILA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTA_CAIENA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CANELA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CRAVO_DA_INDIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COENTRO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COMINHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CURRY);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_DILL );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GENGIBRE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GINKGO_BILOBA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GINSENG);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LUPULO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALCACUZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANJERONA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_HORTELA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MOSTARDA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_URTIGA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ_MOSCADA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SALSA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTA_DO_REINO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MENTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTA_VERMELHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALECRIM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ACAFRAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SALVIA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ESTRAGAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TOMILHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BAUNILHA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CARNES);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CABRITO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FRANGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PATO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAVALO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CORDEIRO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AVESTRUZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BOI);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERDIZ);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PORCO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CODORNA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COELHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PERU);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VITELA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VEADO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_JAVALI );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMENDOA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASTANHA_DO_PARA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASTANHA_DE_CAJU);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AVELA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ_DE_MACADAMIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMENDOIM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PINHAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PISTACHE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHUFA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AMARANTO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALCACHOFRA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ASPARGO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BERINJELA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FAVA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FEIJAO_VERDE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FEIJAO_VERMELHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FEIJAO_BRANCO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BETERRABA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BROCOLIS);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_REPOLHO_BRUXELAS);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_REPOLHO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_REPOLHO_ROXO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALCAPARRA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CENOURA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COUVE_FLOR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AIPO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ACELGA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GRAO_DE_BICO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHICORIA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PEPINO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ERVA_DOCE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABOBORA_JAPONESA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALHO_PORO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LENTILHA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ALFACE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ABOBRINHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CEBOLA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ERVILHA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_PIMENTAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BATATA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_RABANETE );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_RUCULA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHALOTA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SOJA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_ESPINAFRE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_BATATA_DOCE );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NABO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AGRIAO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MANDIOCA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_AGAR_AGAR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CANA_DE_ACUCAR);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_VAGEM_ALFARROBEIRA );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CASTANHA_PORTUGUESA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SEMENTE_CACAU);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CAFE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_NOZ_DE_COLA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_MEL);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COGUMELO );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_COLZA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_GERGELIM);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_SEMENTE_GIRASSOL );
 		modeloListAlimentos.addElement(Exame.GENARRAYT_TAPIOCA);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHA_PRETO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_CHA_VERDE);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_FERMENTO_BIOLOGICO);
 		modeloListAlimentos.addElement(Exame.GENARRAYT_LEVEDURAS);
 		
 		// Entries fill a column top to bottom and then continue in the next column. With 60 rows
 		// per column, the 221 entries added above take four columns of 60, 60, 60 and 41.
 		alimentos.setLayoutOrientation(JList.VERTICAL_WRAP);    
 		alimentos.setVisibleRowCount(60);    
 		
 		genarrayt.add(alimentos, BorderLayout.WEST);
 		// The list can have only one parent. The scroll pane already took it at construction, line
 		// 304 moved it into genarrayt, and this call moves it back into the viewport, so it ends
 		// up only inside the scroll pane. Swapping these two lines would leave it in WEST with no
 		// scrolling.
 		scrollBar.setViewportView(alimentos);
 		// 250 by 250 pixels shows far fewer than 60 rows, so the list scrolls both vertically and
 		// across its columns.
 		scrollBar.setPreferredSize(new Dimension(250, 250));
 		// With no constraint, BorderLayout puts the scroll pane in CENTER, so it takes all the
 		// space left in genarrayt.
 		genarrayt.add(scrollBar);
 	}
}
