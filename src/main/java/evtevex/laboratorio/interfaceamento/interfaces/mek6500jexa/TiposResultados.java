/*
 * Maps each field position of a result line to its result type, with 0 as the sample ID and 1 to
 * 19 as values. getTipo switches on the position itself, not on codigo, so changing codigo through
 * setCodigo does not change the lookup.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek6500jexa;

public enum TiposResultados {
    ID(0), WBC(1), LYP(2), MOP(3), EOP(4), GRP(5), 
    LY(6), MO(7), EO(8), GR(9), 
    RBC(10), HGB(11), HCT(12), MCV(13), MCH(14), MCHC(15), 
    PLT(16), PCT(17), MPV(18), PDW(19);

    
    private Integer codigo;
    
    private TiposResultados(Integer codigo){
        this.codigo = codigo;
    }
    
    public Integer getCodigo() {
        return codigo;
    }
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }
    
    /**
     * Any position outside 0 to 19 returns null; a null argument throws NullPointerException when
     * unboxed for the switch.
     */
    public static TiposResultados getTipo(Integer codigo){
        switch (codigo) {
        case 0: return ID;
        case 1: return WBC;
        case 2: return LYP;
        case 3: return MOP;
        case 4: return EOP;
        case 5: return GRP;
        case 6: return LY;
        case 7: return MO;
        case 8: return EO;
        case 9: return GR;
        case 10: return RBC;
        case 11: return HGB;
        case 12: return HCT;
        case 13: return MCV;
        case 14: return MCH;
        case 15: return MCHC;
        case 16: return PLT;
        case 17: return PCT;
        case 18: return MPV;
        case 19: return PDW;
        default: return null;
        }
    
    }
}
