/*
 * Pairs an exam code string with an integer material number.
 */
package evtevex.comum;

class Exami {

    String codigo;
    int material;

    public Exami(String codigo, int material) {
        this.codigo = codigo;
        this.material = material;
    }
    
}
