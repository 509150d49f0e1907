package Sign;

/*
 * 0 Simple, 1 Serial, 2 Parallel
 */
public enum ESignType {

    Simple, Serial, Parallel

}
