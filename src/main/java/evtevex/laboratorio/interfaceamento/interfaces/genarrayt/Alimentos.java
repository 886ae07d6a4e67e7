/*
 * Fixed catalogue of food items, each pairing a Portuguese display name with a celula code of the
 * form C plus a number. Constants are grouped by food family and declared in ascending code order,
 * and one number is skipped between consecutive groups. The private constructor sets both values
 * once, and the two getters only read them back; nothing in the enum changes them afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.genarrayt;

public enum Alimentos 
{
    /**
     * Milk, milk proteins and egg group, numbered consecutively C11 to C19; C20 is skipped before
     * the next group.
     */
    ALPHALACTALBUMIN("Alfa Lactoalbumia", "C11"),
    BETALACTOGLOBULIN("Beta Lactoalbumia", "C12"),
    BUFFALOMILK("Leite de Bufula", "C13"),
    CASEIN("Caseina", "C14"),
    COWSMILK("Leite de vaca", "C15"),
    EGGWHITE("Clara de ovo", "C16"),
    EGGYOLK("Gema de ovo", "C17"),
    GOATMILK("Leite de cabra", "C18"),
    SHEEPMILK("Leite de ovelha", "C19"),
    
    /**
     * Algae, fish and shellfish group, numbered consecutively C21 to C59; C60 is skipped before
     * the fruits.
     */
    ALGAESPAGUETTE("Alga espaguete", "C21"),
    ALGASPIRULINA("Alga Spirulina", "C22"),
    ALGAWAKAME("Alga Wakame", "C23"),
    ANCHOVY("Anchova", "C24"),
    BARNACLE("Craca", "C25"),
    BASS("Robalo", "C26"),
    CARP("Carpa", "C27"),
    CAVIAR("Caviar", "C28"),
    CLAM("Marisco", "C29"),
    COCKLE("Berbigão", "C30"),
    COD("Bacalhau", "C31"),
    CRAB("Carangueijo", "C32"),
    CUTTLEFISH("Lula", "C33"),
    DORADOSEABREAM("Pargo", "C34"),
    EEL("Enguia", "C35"),
    HADDOCK("Hadoque", "C36"),
    HAKE("Pescada", "C37"),
    HERRING("Arenque", "C38"),
    LOBSTER("Lagosta", "C39"),
    MACKEREL("Cavala", "C40"),
    MONKFISH("Tamboril", "C41"),
    MUSSEL("Mexilão/Marisco", "C42"),
    OCTOPUS("Polvo", "C43"),
    OYSTER("Ostra", "C44"),
    PERCH("Perca", "C45"),
    PIKE("Lúcio", "C46"),
    PLAICE("Linguado Plauice", "C47"),
    RAZORCLAM("Molusco de navalha", "C48"),
    SALMON("Salmão", "C49"),
    SARDINE("Sardinha", "C50"),
    SCALLOP("Vieira", "C51"),
    SHRIMPPRAWN("Camarão", "C52"),
    SOLE("Linguado sole", "C53"),
    SQUID("Calamar", "C54"),
    SWORDFISH("Peixe espada", "C55"),
    TROUT("Truta", "C56"),
    TUNA("Atum", "C57"),
    TURBOT("Linguado Turbot", "C58"),
    WINKLE("Buzio/Caramujo", "C59"),
    
    /**
     * Fruit group, numbered consecutively C61 to C98; C99 is skipped before the cereals.
     */
    APPLE("Maça", "C61"),
    APRICOT("Damasco", "C62"),
    AVOCADO("Abacate", "C63"),
    BANANA("Banana", "C64"),
    BLACKBERRY("Amora preta", "C65"),
    BLACKCURRANT("Cassis", "C66"),
    BLUEBERRY("Mirtilo", "C67"),
    CHERRY("Cereja", "C68"),
    CRANBERRY("Cranberry", "C69"),
    DATE("Tâmara", "C70"),
    FIG("Figo", "C71"),
    GRAPE("Uva", "C72"),
    GRAPEFRUIT("Toranja", "C73"),
    GUAVA("Goiaba", "C74"),
    KIWI("Kiwi", "C75"),
    LEMON("Limão", "C76"),
    LIME("Lima", "C77"),
    LYCHEE("Lichia", "C78"),
    MANGO("Manga", "C79"),
    MELON("Melão", "C80"),
    MULBERRY("Amora", "C81"),
    NECTARINE("Nectarina", "C82"),
    OLIVE("Azeitona", "C83"),
    ORANGE("Laranja", "C84"),
    PAPAYA("Mamão", "C85"),
    PEACH("Pessego", "C86"),
    PEAR("Pêra", "C87"),
    PINEAPPLE("Abacaxi", "C88"),
    PLUM("Ameixa", "C89"),
    POMEGRANATE("Romã", "C90"),
    RAISIN("Uva passa", "C91"),
    RASPBERRY("Framboesa", "C92"),
    REDCURRANT("Groselha", "C93"),
    RHUBARB("Ruibarbo", "C94"),
    STRAWBERRY("Morango", "C95"),
    TANGERINE("Tangerina", "C96"),
    TOMATO("Tomate", "C97"),
    WATERMELON("Melancia", "C98"),    
    
    /**
     * Cereals, grains and related proteins, numbered consecutively C100 to C117; C118 is skipped
     * before the herbs and spices.
     */
    BARLEY("Cevada", "C100"),
    BUCKWHEAT("Trigo-sarraceno", "C101"),
    CORN("Milho", "C102"),
    COUSCOUS("Cuscuz marroquino", "C103"),
    DURUMWHEAT("Trigo duro", "C104"),
    FLAXSEED("Linhaça", "C105"),
    GLIADIN("Gliadina", "C106"),
    MALT("Malte", "C107"),
    MILLET("Painço", "C108"),
    OAT("Aveia", "C109"),
    POLENTA("Polenta", "C110"),
    QUINOA("Quinoa", "C111"),
    RICE("Arroz", "C112"),
    RYEFLOUR("Centeio", "C113"),
    SPELT("Espelta", "C114"),
    TRANSGLUTAMINASE("Transglutaminase", "C115"),
    WHEAT("Trigo", "C116"),
    WHEATBRAN("Farelo de trigo", "C117"),
    
    /**
     * Herbs, spices and plant extracts, numbered consecutively C119 to C151; C152 is skipped
     * before the meats.
     */
    ALOEVERA("Aloe vera", "C119"),
    ANISEED("Anis", "C120"),
    BASIL("Manjericão", "C121"),
    BAYLEAF("Louro", "C122"),
    CAMOMILE("Camomila", "C123"),
    CAYENNE("Pimenta Caiena", "C124"),
    CINNAMON("Canela", "C125"),
    CLOVE("Cravo da índia", "C126"),
    CORIANDER("Coentro", "C127"),
    CUMIN("Cominho", "C128"),
    CURRY("Curry(Mistura de especiarias)", "C129"),
    DILL("Dill", "C130"),
    GARLIC("Alho", "C131"),
    GINGER("Gengibre", "C132"),
    GINKGO("Ginkgo biloba", "C133"),
    GINSENG("Ginseng", "C134"),
    HOPS("Lúpulo", "C135"),
    LIQUORICE("Alcaçuz", "C136"),
    MARJORAM("Manjerona", "C137"),
    MINT("Hortelã", "C138"),
    MUSTARDSEED("Mostarda/Semente de mostarda", "C139"),
    NETTLE("Urtiga", "C140"),
    NUTMEG("Noz-Moscada", "C141"),
    PARSLEY("Salsa", "C142"),
    PEPPERCORNS("Pimenta do reino", "C143"),
    PEPPERMINT("Menta", "C144"),
    REDCHILLI("Pimenta vermelha", "C145"),
    ROSEMARY("Alecrim", "C146"),
    SAFFRON("Alçafrão", "C147"),
    SAGE("Salvia", "C148"),
    TARRAGON("Estragão", "C149"),
    THYME("Tomilho", "C150"),
    VANILLA("Baunilha", "C151"),
    /**
     * Meat group, numbered consecutively C153 to C168 with no blank line before it in the source;
     * C169 is skipped before the nuts.
     */
    BEEF("Carne bovina", "C153"),
    BILLYGOAT("Cabrito", "C154"),
    CHICKEN("Frango", "C155"),
    DUCK("Pato", "C156"),
    HORSE("Cavalo", "C157"),
    LAMB("Cordeiro", "C158"),
    OSTRICH("Avestruz", "C159"),
    OX("Boi", "C160"),
    PARTRIDGE("Perdiz", "C161"),
    PORK("Porco", "C162"),
    QUAIL("Codorna", "C163"),
    RABBIT("Coelho", "C164"),
    TURKEY("Peru", "C165"),
    VEAL("Vitela", "C166"),
    VENISON("Veado", "C167"),
    WILDBOAR("Javali", "C168"),
    
    /**
     * Nut group, numbered consecutively C170 to C180; C181 is skipped before the vegetables.
     */
    ALMOND("Amendoa", "C170"),
    BRAZILNUT("Castanha do Pará", "C171"),
    CASHEWNUT("Castanha de Caju", "C172"),
    COCONUT("Coco", "C173"),
    HAZELNUT("Avelã", "C174"),
    MACADAMIANUT(" Noz Macadâmia", "C175"),
    PEANUT("Amendoim", "C176"),
    PINENUT("Pinhão", "C177"),
    PISTACHIO("Pistache", "C178"),
    TIGERNUT("Chufa", "C179"),
    WALNUT("Noz", "C180"),
    
    /**
     * Vegetables and legumes, numbered consecutively C182 to C221; C222 is skipped before the last
     * group.
     */
    AMARANTH("Amaranto", "C182"),
    ARTICHOKE("Alcachofra", "C183"),
    ASPARAGUS("Aspargo", "C184"),
    AUBERGINE("Berinjela", "C185"),
    BEANBROAD("Fava", "C186"),
    BEANGREEN("Feijão(Verde)", "C187"),
    BEANREDKIDNEY("Feijão(Vermelho)", "C188"),
    BEANWHITEHARICOR("Feijão(Branco)", "C189"),
    BEETROOT("Beterraba", "C190"),
    BROCCOLI("Brocolis", "C191"),
    BRUSSELSPROUT("Replho de Bruxelas", "C192"),
    CABBAGE("Repolho", "C193"),
    CABBAGERED("Repolho roxo", "C194"),
    CAPPER("Alcaparra", "C195"),
    CARROT("Cenoura", "C196"),
    CAULIFLOWER("Couve-flor", "C197"),
    CELERY("Aipo/Salsão", "C198"),
    CHARD("Acelga", "C199"),
    CHICKPEA("Grão de bico", "C200"),
    CHICORY("Chicória", "C201"),
    CUCUMBER("Pepino", "C202"),
    FENNEL("Erva-doce", "C203"),
    GOURD("Abóbora japonesa", "C204"),
    LEEK("Alho poró", "C205"),
    LENTIL("Lentilha", "C206"),
    LETTUCE("Alface", "C207"),
    MARROW("Abrobimha", "C208"),
    ONION("Cebola", "C209"),
    PEA("Ervilha", "C210"),
    PEPPERS("Pimentão", "C211"),
    POTATO("Batata", "C212"),
    RADISH("Rabanete", "C213"),
    ROCKET("Rúcula", "C214"),
    SHALLOT("Chalota", "C215"),
    SOYABEAN("Soja", "C216"),
    SPINACH("Esprinafre", "C217"),
    SWEETPOTATO("Batata-doce", "C218"),
    TURNIP("Nabo", "C219"),
    WATERCRESS("Agrião", "C220"),
    YUCA("Mandioca", "C221"),
    
    /**
     * Miscellaneous items such as sugars, seeds, teas and yeasts, numbered consecutively C223 to
     * C239; the semicolon after the last constant ends the list.
     */
    AGARAGAR("Ágar-Ágar", "C223"),
    CANESUGAR("Cana de açucar", "C224"),
    CAROB("Vagem alfarrobeira", "C225"),
    CHESTNUT("Castanha portuguesa", "C226"),
    COCOABEAN("Semente de cacau", "C227"),
    COFFEE("Café", "C228"),
    COLANUT("Noz de Cola", "C229"),
    HONEY("Mel", "C230"),
    MUSHROOM("Cogumelo", "C231"),
    RAPESEED("Colza", "C232"),
    SESAMESEED("Gergelim", "C233"),
    SUNFLOWERSEED("Semente de girassol", "C234"),
    TAPIOCA("Tapioca", "C235"),
    TEABLACK("Chá preto", "C236"),
    TEAGREEN("Chá verde", "C237"),
    YEASTBACKERS("Fermento biológico", "C238"),
    YEASTBREWERS("Leveduras (Bebidas)", "C239");
    
    
    /**
     * Portuguese label meant for display, returned by getNome.
     */
    private String nome;
    /**
     * Code string such as "C42". Because it is text, string order differs from numeric order:
     * "C100" sorts before "C11".
     */
    private String celula;
    
    /**
     * Enum constructors are implicitly private, and each constant calls this one once at class
     * initialisation with its label and code.
     */
    private Alimentos(String nome, String celula) {
        this.nome = nome;
        this.celula = celula;
    }
    
    /**
     * Returns the label exactly as declared in the constant, including any accents and spacing.
     */
    public String getNome()
    {
        return nome;
    }
    
    /**
     * Returns the code string. No lookup from code back to constant is provided, so finding one
     * means scanning values() and comparing getCelula().
     */
    public String getCelula()
    {
        return celula;
    }
    
}
