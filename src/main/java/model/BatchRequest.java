package model;

import java.util.ArrayList;

// The requests of one upload, written as a JSON array.
public class BatchRequest extends ArrayList<Object> {}
